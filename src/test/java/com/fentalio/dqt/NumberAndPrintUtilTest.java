/*
 * Checks NumberUtils rounding, the handling of null and non-numeric input, and PrintUtil's column
 * padding for receipts. In the padding asserts, a Chinese character takes two columns and an ASCII
 * character takes one.
 */
package com.fentalio.dqt;

import com.fentalio.utils.NumberUtils;
import com.fentalio.utils.PrintUtil;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The receipt helpers the printers share: amounts and column padding. */
public class NumberAndPrintUtilTest {

    @Test
    public void amountsRoundHalfUpAndDropEmptyDecimals() {
        // Half-up rounding: 2.345 to two places gives 2.35. A null string gives 0, non-numeric
        // text comes back unchanged, and a null BigDecimal gives 0.0.
        assertEquals("2.35", NumberUtils.formatNumber("2.345", 2));
        assertEquals("0", NumberUtils.formatNumber((String) null, 2));
        assertEquals("abc", NumberUtils.formatNumber("abc", 2));
        assertEquals("0.0", NumberUtils.formatNumber((BigDecimal) null, 2));
        assertEquals("12.5", NumberUtils.formatNumber1(new BigDecimal("12.45")));
        // Decimals are dropped only when they round to zero: 3.001 gives 3, while 3.5 keeps two
        // places as 3.50.
        assertEquals("3", NumberUtils.formatNumberNo0(new BigDecimal("3.001"), 2));
        assertEquals("3.50", NumberUtils.formatNumberNo0(new BigDecimal("3.5"), 2));
        assertEquals("3", NumberUtils.formatNum2(3.0));
        // parseInt truncates toward zero, so -3.9 gives -3.
        assertEquals(-3, NumberUtils.parseInt("-3.9"));
        assertTrue(NumberUtils.isLarge("10", "9"));
        assertFalse(NumberUtils.validateDigital("1.234", 2));
    }

    @Test
    public void columnsArePaddedByGbkWidth() {
        assertEquals("    ", PrintUtil.getSpace(10, "ab", true));
        // "中" is two columns wide, so a width of 6 leaves 4 spaces on the left.
        assertEquals("    中", PrintUtil.getLeftSpaceStr(6, "中"));
        assertEquals("中文  ", PrintUtil.getRightSpaceStr(6, "中文"));
        // Text wider than the column comes back whole, not cut.
        assertEquals("abcdefg", PrintUtil.getRightSpaceStr(3, "abcdefg"));
        // Centring a 2-column value in 6 columns puts (6 - 2) / 2 = 2 spaces in front.
        assertEquals("  ab", PrintUtil.getLeftSpaceForCenter(6, "ab"));
    }
}
