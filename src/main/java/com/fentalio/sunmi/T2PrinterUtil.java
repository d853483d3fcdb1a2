/*
 * Small static helpers that drive a printer through an IWoyouService AIDL binding passed in by the
 * caller on every call. Text and column output forward to the service, and formatting such as line
 * height and bold is set by sending raw byte data. Every method passes a null callback and lets
 * RemoteException reach the caller. printSplit combines font size and line height changes, leaving
 * the font at fontSizeNormal2 afterwards.
 */
package com.fentalio.sunmi;

import android.os.RemoteException;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class T2PrinterUtil {
    public static int fontSizeNormal = 26;
    /**
     * Computed once at class load from fontSizeNormal; later changes to fontSizeNormal do not
     * update it.
     */
    public static int fontSizeNormal2 = fontSizeNormal - 2;

    public static void printText(String lineStr,IWoyouService woyouService) throws RemoteException {
        // A newline is appended so each call ends its own row.
        woyouService.printText(lineStr+"\n", null);
    }

    public static void printColumnsString(String[] colsStr, int[] colsWidth, int[] colsAlign, IWoyouService woyouService) throws RemoteException {
        woyouService.printColumnsString(colsStr, colsWidth, colsAlign, null);
    }

    /**
     * 设置行距
     *
     * @param num
     * @throws RemoteException
     */
    public static void setLineHeight(int num,IWoyouService woyouService) throws RemoteException {
        // Picks raw data by the requested value; any value not listed, including 0, falls through
        // to the default branch.
        switch (num) {
            case 18:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            case 31:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            case 26:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            case 34:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            case 32:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            case 0:
            default:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
        }
    }

    public static void setBoldOn(boolean isOn,IWoyouService woyouService) throws RemoteException{
        if(isOn){
            woyouService.sendRAWData( new byte[] {}, null);// 加粗模式打开
        }
        else{
            woyouService.sendRAWData( new byte[] {}, null);// 加粗模式关闭
        }
    }
    /**
     * 打印分割线
     *
     * @throws RemoteException
     */
    public static void printSplit(IWoyouService woyouService) throws RemoteException {
        // Prints the split at the normal font size and line height 18, then resets the line height
        // via the default branch and leaves the font at the smaller fontSizeNormal2.
        woyouService.setFontSize(fontSizeNormal, null);
        setLineHeight(18,woyouService);
        woyouService.printText("", null);
        setLineHeight(0,woyouService);
        woyouService.setFontSize(fontSizeNormal2, null);
    }

    /**
     * lineWrap(int n);打印并走纸n行
     *
     * @param n
     * @throws RemoteException
     */
    public static void lineWrap(int n,IWoyouService woyouService) throws RemoteException {
        // Prints what is buffered and feeds n lines.
        woyouService.lineWrap(n, null);
    }
}
