/*
 * Rounds String, Double and BigDecimal values half-up to a given number of decimals and returns
 * them as text, in some methods with a trailing ".0" or ".00" stripped. Other methods parse that
 * text back into an int or a double. Parsing never throws: bad input becomes 0, and the String
 * rounding returns its input unchanged when it can't parse it.
 */
package com.fentalio.utils;

import java.math.BigDecimal;

public class NumberUtils {


    /**
     * Returns true unless the text splits on "." into exactly two parts whose second part is
     * longer than len. With len 2, "1.234" gives false, while "12" and "1.5" give true. str must
     * not be null.
     */
    public static boolean validateDigital(String str, int len) {
        String[] arr = str.trim().split("\\.");
        return (arr.length != 2 || (arr[1].length() <= len));
    }

    public static String formatNumber(String val, int scale) {
        if (CommonUtil.isNull(val)) {
            return "0";
        }
        try {
            // Rounds half-up, so "2.345" at scale 2 becomes "2.35". If the text isn't a number,
            // the exception is swallowed and the original val is returned as it was.
            val = new BigDecimal(val).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {

        }
        return val;
    }

    public static String formatNumber(Double val, int scale) {
        if (val == null) {
            val = 0d;
        }
        return formatNumber(val + "", scale);
    }

    public static String formatNumber1(BigDecimal val) {

        return formatNumber(val, 1);
    }

    public static String formatNumber(BigDecimal val, int scale) {
        // A null value gives "0.0", whatever the scale.
        if (val == null) {
            return "0.0";
        }
        return val.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();

    }

    public static String formatNumberNo0(BigDecimal val, int scale) {
        String str = formatNumber(val, scale);
        // At most one suffix is stripped: "10.00" becomes "10" and "10.0" becomes "10", while
        // "10.50" stays as it is.
        if (str.endsWith(".00")) {
            str = str.replace(".00", "");
        } else if (str.endsWith(".0")) {
            str = str.replace(".0", "");
        }
        return str;
    }

    public static int formatNum0(String value) {
        return parseInt(formatNumber(value, 0));
    }

    public static int formatNum0(Double value) {
        return parseInt(formatNumber(value, 0));
    }


    public static String formatNum1(String value) {
        return formatNumber(value, 1);
    }

    public static String formatNum1(Double val) {
        if (val == null) {
            return "0";
        }
        return formatNumber(val, 1);
    }


    public static String formatNum2(String value) {
        return formatNumber(value, 2);
    }

    public static String formatNum2(Double value) {
        if (value == null) {
            return "0";
        }
        String str = formatNumber(value, 2);
        if (str.endsWith(".00")) {
            str = str.replace(".00", "");
        }
        if (str.endsWith(".0")) {
            str = str.replace(".0", "");
        }
        return str;
    }

    public static double formatNum2d(String value) {
        return parseDouble(formatNum2(value));
    }

    public static double formatNum2d(Double value) {
        return parseDouble(formatNum2(value));
    }

    public static boolean isLarge(String left, String right) {
        return parseInt(left) > parseInt(right);
    }


    /**
     * Text containing "." is parsed as a double and truncated toward zero, so "2.9" gives 2 and
     * "-2.9" gives -2. Null text, non-numeric text, or integer text outside the int range gives 0.
     */
    public static int parseInt(String str) {
        try {
            if (str.contains(".")) {
                return (int) parseDouble(str);
            }
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return 0;
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {

        }
        return 0;
    }
}
