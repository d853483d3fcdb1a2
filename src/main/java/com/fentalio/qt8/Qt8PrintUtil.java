/*
 * Prints a BillPrint8 receipt through IWoyouService calls and T2PrinterUtil helpers in one fixed
 * order: a bold header with an optional logo, then header lines, grouped tables, footer, paper
 * feed and cut. Font size, alignment and bold are printer state, so each section sets them before
 * printing and turns bold back off afterwards. printGroup lays out each table's columns to fill
 * LINE_WIDTH.
 */
package com.fentalio.qt8;

import android.os.RemoteException;

import com.fentalio.sunmi.T2PrinterUtil;
import com.fentalio.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 智慧前台8通用打印（商米T2内置打印机）
 */
public class Qt8PrintUtil {

    //T2一行36个字符，与收银小单的列宽一致
    private static final int LINE_WIDTH = 36;
    private static final int FONT_SIZE_TITLE = 30;

    public static void printBill(BillPrint8 billPrint, IWoyouService woyouService, ICallback callback) throws RemoteException {
        woyouService.setAlignment(1, null);
        woyouService.setFontSize(FONT_SIZE_TITLE, null);
        T2PrinterUtil.setBoldOn(true, woyouService);
        T2PrinterUtil.printText(CommonUtil.formatString(billPrint.getShopName()), woyouService);
        if (billPrint.getLogoBitmap() != null) {
            // The logo goes between the shop name and the print title, followed by one line feed.
            // It is skipped when no bitmap was set.
            woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, callback);
            woyouService.lineWrap(1, callback);
        }
        T2PrinterUtil.printText(CommonUtil.formatString(billPrint.getPrintTitle()), woyouService);
        T2PrinterUtil.setBoldOn(false, woyouService);
        T2PrinterUtil.printSplit(woyouService);

        woyouService.setFontSize(T2PrinterUtil.fontSizeNormal, null);
        woyouService.setAlignment(0, null);
        if (!CommonUtil.isEmpty(billPrint.getHeaderList())) {
            for (String text : billPrint.getHeaderList()) {
                T2PrinterUtil.printText(text, woyouService);
            }
            T2PrinterUtil.printSplit(woyouService);
        }
        // A separator follows every group, even one with neither title nor keys.
        if (!CommonUtil.isEmpty(billPrint.getContentList())) {
            for (BillPrint8GroupItem group : billPrint.getContentList()) {
                if (CommonUtil.isNotNull(group.getTitle())) {
                    T2PrinterUtil.setBoldOn(true, woyouService);
                    T2PrinterUtil.printText(group.getTitle(), woyouService);
                    T2PrinterUtil.setBoldOn(false, woyouService);
                }
                if (!CommonUtil.isEmpty(group.getKeys())) {
                    printGroup(group, woyouService);
                }
                T2PrinterUtil.printSplit(woyouService);
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getFooterList())) {
            for (String text : billPrint.getFooterList()) {
                T2PrinterUtil.printText(text, woyouService);
            }
        }
        woyouService.lineWrap(3, null);
        woyouService.cutPaper(callback);
    }

    /**
     * 按各列flex分配一行的宽度（未设置的按1），最后一列取剩余宽度；第一列左对齐，其余右对齐
     */
    private static void printGroup(BillPrint8GroupItem group, IWoyouService woyouService) throws RemoteException {
        // A blank flex is written back as "1" on the key object itself, so the caller's bill is
        // changed. A non-numeric flex makes new BigDecimal throw NumberFormatException.
        List<BillPrint8Key> keys = group.getKeys();
        BigDecimal totalFlex = BigDecimal.ZERO;
        for (BillPrint8Key key : keys) {
            if (CommonUtil.isNull(key.getFlex())) {
                key.setFlex("1");
            }
            totalFlex = totalFlex.add(new BigDecimal(key.getFlex()));
        }
        int size = keys.size();
        int[] widths = new int[size];
        int[] aligns = new int[size];
        String[] labels = new String[size];
        int used = 0;
        // Each column except the last gets its share of LINE_WIDTH: the ratio is rounded to three
        // decimals, and the product to a whole number. The last column takes what is left, so the
        // widths sum to 36. For example, flex 2, 1, 1 gives 18, 9, then 36 − 27 = 9. Flex 1, 1, 1
        // gives 0.333 × 36 = 11.988 → 12, then 12, then 12.
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                widths[i] = LINE_WIDTH - used;
            } else {
                widths[i] = new BigDecimal(keys.get(i).getFlex()).divide(totalFlex, 3, BigDecimal.ROUND_HALF_UP)
                        .multiply(BigDecimal.valueOf(LINE_WIDTH)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                used += widths[i];
            }
            aligns[i] = i == 0 ? 0 : 2;
            labels[i] = CommonUtil.formatString(keys.get(i).getLabel());
        }
        T2PrinterUtil.setBoldOn(true, woyouService);
        T2PrinterUtil.printColumnsString(labels, widths, aligns, woyouService);
        T2PrinterUtil.setBoldOn(false, woyouService);
        // A row may first print its "nameText" entry on a separate line. Its values are then
        // looked up by each column's key, with a missing key printing as an empty cell, using the
        // same widths and alignments as the label row.
        for (Map<String, String> row : group.getList()) {
            String nameText = row.get("nameText");
            if (CommonUtil.isNotNull(nameText)) {
                T2PrinterUtil.printText(nameText, woyouService);
            }
            String[] values = new String[size];
            for (int i = 0; i < size; i++) {
                values[i] = CommonUtil.formatString(row.get(keys.get(i).getKey()));
            }
            T2PrinterUtil.printColumnsString(values, widths, aligns, woyouService);
        }
    }
}
