/*
 * Prints a club receipt on the built-in printer through IWoyouService. printBill parses the JSON
 * into a BillPrint and prints a centred bold header. It then prints the three standard lists
 * left-aligned at normal size, feeds four lines and cuts the paper. Font size, alignment and bold
 * persist on the printer between calls, so each is set before the text that needs it, and bold is
 * switched off again after the header.
 */
package com.fentalio.club;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.StandardPrint;
import com.fentalio.sunmi.T2PrinterUtil;
import com.fentalio.utils.CommonUtil;

import java.util.List;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 会所小票（商米T2内置打印机）。会所没有自己的版式，按最接近的标准化打印
 * （MainActivity.printStandardT2：门店名、标题，再打印topList/contentList/otherList）。
 */
public class ClubPrintUtil {

    private static final int FONT_SIZE_TITLE = 30;

    public static void printBill(String json, IWoyouService woyouService) throws RemoteException {
        BillPrint billPrint = JSON.parseObject(json, BillPrint.class);
        woyouService.setAlignment(1, null);
        woyouService.setFontSize(FONT_SIZE_TITLE, null);
        T2PrinterUtil.setBoldOn(true, woyouService);
        T2PrinterUtil.printText(billPrint.getCurShop().getName(), woyouService);
        T2PrinterUtil.printText(billPrint.getTitle(), woyouService);
        T2PrinterUtil.setBoldOn(false, woyouService);
        T2PrinterUtil.lineWrap(1, woyouService);

        woyouService.setFontSize(T2PrinterUtil.fontSizeNormal, null);
        woyouService.setAlignment(0, null);
        printList(billPrint.getTopList(), woyouService);
        printList(billPrint.getContentList(), woyouService);
        printList(billPrint.getOtherList(), woyouService);
        T2PrinterUtil.lineWrap(4, woyouService);
        woyouService.cutPaper(null);
    }

    private static void printList(List<StandardPrint> list, IWoyouService woyouService) throws RemoteException {
        // A null or empty list prints nothing, not even its separator line.
        if (CommonUtil.isEmpty(list)) {
            return;
        }
        T2PrinterUtil.printSplit(woyouService);
        // i counts the rows already printed, so a subTitle at the top of a list gets no blank
        // line; the separator already sets it apart.
        int i = 0;
        for (StandardPrint item : list) {
            if (i != 0 && "subTitle".equals(item.getType())) {
                T2PrinterUtil.lineWrap(1, woyouService);
            }
            // The name is concatenated as is, so a null name prints as the text null; only the
            // value passes through CommonUtil.formatString.
            T2PrinterUtil.printText(item.getName() + " " + CommonUtil.formatString(item.getValue()), woyouService);
            i++;
        }
    }
}
