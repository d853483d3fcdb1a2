package com.fentalio.mr;

import android.os.RemoteException;

import com.fentalio.bean.BillPrint;
import com.fentalio.bean.PrintItem;
import com.fentalio.bean.PrintSub;
import com.fentalio.sunmi.T2PrinterUtil;
import com.fentalio.utils.CommonUtil;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 智慧美业标准小票（商米T2内置打印机），版式同GpPrinterUtil.printBillMr
 */
public class MrPrintUtil {

    private static final int FONT_SIZE_TITLE = 30;

    public static void printMrT2(BillPrint billPrint, IWoyouService woyouService) throws RemoteException {
        woyouService.setAlignment(1, null);
        if (billPrint.getLogoBitmap() != null) {
            woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, null);
            woyouService.lineWrap(1, null);
        }
        woyouService.setFontSize(FONT_SIZE_TITLE, null);
        T2PrinterUtil.setBoldOn(true, woyouService);
        T2PrinterUtil.printText(CommonUtil.formatString(billPrint.getTitle()), woyouService);
        woyouService.setFontSize(T2PrinterUtil.fontSizeNormal, null);
        T2PrinterUtil.printText(CommonUtil.formatString(billPrint.getSubTitle()), woyouService);
        T2PrinterUtil.setBoldOn(false, woyouService);

        woyouService.setAlignment(0, null);
        T2PrinterUtil.printSplit(woyouService);
        if (!CommonUtil.isEmpty(billPrint.getHeaderList())) {
            for (PrintItem item : billPrint.getHeaderList()) {
                if ("line".equals(item.getType())) {
                    T2PrinterUtil.printSplit(woyouService);
                } else {
                    T2PrinterUtil.printText(item.getText1() + "：" + item.getText2(), woyouService);
                }
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getSubList())) {
            for (PrintSub sub : billPrint.getSubList()) {
                T2PrinterUtil.printSplit(woyouService);
                T2PrinterUtil.setBoldOn(true, woyouService);
                T2PrinterUtil.printText(CommonUtil.formatString(sub.getSubTitle()), woyouService);
                T2PrinterUtil.setBoldOn(false, woyouService);
                if (!CommonUtil.isEmpty(sub.getList())) {
                    for (PrintItem item : sub.getList()) {
                        if (CommonUtil.isNotNull(item.getText0())) {
                            T2PrinterUtil.printText(item.getText0(), woyouService);
                        }
                        printRow(sub.getRowNum(), item, woyouService);
                    }
                }
            }
        }

        T2PrinterUtil.printSplit(woyouService);
        if (!CommonUtil.isEmpty(billPrint.getFooterList())) {
            for (PrintItem item : billPrint.getFooterList()) {
                T2PrinterUtil.printText(item.getText1() + "：" + item.getText2(), woyouService);
            }
        }
        T2PrinterUtil.printText("客户签名：", woyouService);
        if (billPrint.getSignBitmap() != null) {
            woyouService.setAlignment(1, null);
            woyouService.printBitmapCustom(billPrint.getSignBitmap(), 2, null);
            woyouService.setAlignment(0, null);
            woyouService.lineWrap(1, null);
        } else {
            woyouService.lineWrap(2, null);
        }
        if (CommonUtil.isNotNull(billPrint.getTips())) {
            T2PrinterUtil.printText("温馨提示：" + billPrint.getTips(), woyouService);
        }
        woyouService.lineWrap(3, null);
        woyouService.cutPaper(null);
    }

    /**
     * 每行4列、3列或2列，共36个字符宽；其他列数不打印明细行
     */
    private static void printRow(int rowNum, PrintItem item, IWoyouService woyouService) throws RemoteException {
        if (rowNum == 4) {
            T2PrinterUtil.printColumnsString(new String[]{CommonUtil.formatString(item.getText1()), CommonUtil.formatString(item.getText2()),
                    CommonUtil.formatString(item.getText3()), CommonUtil.formatString(item.getText4())}, new int[]{12, 8, 8, 8}, new int[]{0, 2, 2, 2}, woyouService);
        } else if (rowNum == 3) {
            T2PrinterUtil.printColumnsString(new String[]{CommonUtil.formatString(item.getText1()), CommonUtil.formatString(item.getText2()),
                    CommonUtil.formatString(item.getText3())}, new int[]{18, 9, 9}, new int[]{0, 2, 2}, woyouService);
        } else if (rowNum == 2) {
            T2PrinterUtil.printColumnsString(new String[]{CommonUtil.formatString(item.getText1()), CommonUtil.formatString(item.getText2())},
                    new int[]{26, 10}, new int[]{0, 2}, woyouService);
        }
    }
}
