/*
 * Turns a BillPrint8 into receipt text on a PrinterInstance. printBillQt8 drives the whole bill in
 * a fixed order: shop name, optional logo, print title, header lines, one table per content group,
 * footer lines, then a blank feed. In each table the 48 characters of a line (MAX_LEN) are split
 * among the group's columns by weight. The small helpers each wrap one printer call: printText,
 * buildTitle, printBitmap and printBlankLine catch and log their own exceptions so printing goes
 * on, while addSplitLine and init let exceptions reach the caller.
 */
package com.fentalio.sxprinter;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.android.print.sdk.PrinterInstance;
import com.fentalio.qt8.BillPrint8;
import com.fentalio.qt8.BillPrint8GroupItem;
import com.fentalio.qt8.BillPrint8Key;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.PrintUtil;

import java.math.BigDecimal;
import java.util.Map;

import print.Print;

/**
 * Description: 赛想打印工具类
 */
public class SxPrintUtil {
    /**
     * Used as the log tag for the JSON dump of each bill in printBillQt8.
     */
    private static final String TAG = SxPrintUtil.class.getCanonicalName();

    /** 小票每行最多的字符数*/
    private static final int MAX_LEN = 48;

    /**
     * Public and not final, so other code can reassign it. addSplitLine prints it with no "\n"
     * appended.
     */
    public static String STR_SPLIT = "------------------------------------------------";



    /**
     * 打印前台8通用打印
     * @param billPrint8
     * @param printerInstance
     * @throws Exception
     */
    public static void printBillQt8(BillPrint8 billPrint8, PrinterInstance printerInstance) throws Exception {
        LogUtil.e("sx printer printBillQt8");
        // With no printer the method logs and returns without printing and without throwing.
        if (printerInstance == null){
            LogUtil.e("sx printer is null");
            return;
        }
        // init runs before any other print call in this method and sits outside every try, so an
        // exception from it ends printBillQt8 and reaches the caller.
        printerInstance.init();
        LogUtil.e(TAG, "智慧前台8通用打印（赛想）："+ JSON.toJSONString(billPrint8));
        //打印商户名称
        buildTitle(billPrint8.getShopName(),printerInstance);

        // The logo is printed only when present, between the shop name and the print title.
        if (billPrint8.getLogoBitmap() != null){
            //打印logo
            printBitmap(billPrint8.getLogoBitmap(),printerInstance);
        }

        //打印小票标题：顾客结算单，商家存根单等等
        buildTitle(billPrint8.getPrintTitle(),printerInstance);

        //添加打印分隔
        addSplitLine(printerInstance);

        //小票头部
        if (!CommonUtil.isEmpty(billPrint8.getHeaderList())){
            // Each header entry becomes its own line. The split line after them is printed only
            // when the list is non-empty.
            for (String headerStr:billPrint8.getHeaderList()) {
                printText(headerStr,printerInstance);
            }
            addSplitLine(printerInstance);
        }


        //小票内容
        if (!CommonUtil.isEmpty(billPrint8.getContentList())){
            // These buffers are scratch space shared by every group and row. sb is cleared with
            // setLength(0) before each group label line and before each item row.
            String leftStr="";
            String rightStr="";
            StringBuffer sb = new StringBuffer();
            for (BillPrint8GroupItem itemGroup:billPrint8.getContentList()) {
                //分组商品汇总字符串，每组商品都要清空初始化
                sb.setLength(0);
                // A group title, when set, is printed as its own line above the column labels.
                if (CommonUtil.isNotNull(itemGroup.getTitle())){
                    printText(itemGroup.getTitle(),printerInstance);
                }
                //统计商品组的总权重
                BigDecimal totalFlex = BigDecimal.ZERO;
                // Sums the weights of all keys. A key with no flex is given "1" on the key object
                // itself, which changes the caller's bill; this lets the width loop below parse
                // every flex. Example: flexes null, 2 give totalFlex 1 + 2 = 3.
                if (itemGroup.getKeys() != null) {
                    for (BillPrint8Key billKey : itemGroup.getKeys()){
                        if(CommonUtil.isNotNull(billKey.getFlex())){
                            totalFlex = totalFlex.add(new BigDecimal(billKey.getFlex()));
                        }else {
                            billKey.setFlex("1");//为空的权重设置默认值1
                            totalFlex = totalFlex.add(BigDecimal.ONE);
                        }
                    }
                }

                //商品组每行有多少列，就根据列数初始化数组
                if(!CommonUtil.isEmpty(itemGroup.getKeys())){

                    // When the key list is empty, no label line and no item rows are printed for
                    // the group, but its split line still is.
                    final int keysSize= itemGroup.getKeys().size();

                    int columnIndex = 0;
                    // Every column except the last gets its weight times 48, rounded. The last
                    // column gets whatever is left, so the widths always add up to exactly 48.
                    // Example: flexes 2, 1, 1 give total 4, so widths are 0.500*48 = 24, 0.250*48
                    // = 12, and 48 - 36 = 12.
                    int[] columnWidth = new int[itemGroup.getKeys().size()];
                    //使用权重平均分配每个列占多少空格
                    int usedWidth = 0;
                    for (final BillPrint8Key billPrint8Key:itemGroup.getKeys()) {
                        if (columnIndex == keysSize-1){
                            columnWidth[columnIndex] = MAX_LEN -usedWidth;
                        }else {
                            //除法定义保留小数位（分配的字符数）
                            BigDecimal weight = new BigDecimal(billPrint8Key.getFlex()).divide(totalFlex,3,BigDecimal.ROUND_HALF_UP);
                            // The weight keeps three decimals before it is multiplied. Example:
                            // flexes 1, 1, 1 give 1/3 = 0.333, and 0.333*48 = 15.984, which rounds
                            // to 16. The widths are then 16, 16 and 48 - 32 = 16.
                            int avgLen = weight.multiply(BigDecimal.valueOf(MAX_LEN)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                            usedWidth += avgLen;
                            columnWidth[columnIndex] = avgLen;
                        }
                        // The first column is padded to its width with getRightStr and every later
                        // column with getLeftStr, both through PrintUtil. The item rows below use
                        // the same split, so labels and values line up.
                        if (columnIndex==0){
                            //居右设置左间距
                            rightStr=getRightStr(columnWidth[columnIndex], CommonUtil.formatString(billPrint8Key.getLabel()));
                            sb.append(rightStr);
                        }else {
                            //居左设置右间距
                            leftStr=getLeftStr(columnWidth[columnIndex], CommonUtil.formatString(billPrint8Key.getLabel()));
                            sb.append(leftStr);
                        }
                        columnIndex++;
                    }
                    //打印字段标题
                    printText(sb.toString(),printerInstance);

                    //打印单个商品的字段值
                    int valueIndex = 0;
                    // Each map holds one item's values, looked up by each key's getKey(). Missing
                    // values pass through CommonUtil.formatString before padding.
                    for (Map<String,String> valueMap:itemGroup.getList()){
                        sb.setLength(0);
                        // The "nameText" entry is not a column. When present it is printed on a
                        // line of its own, above that item's row.
                        String nameText = valueMap.get("nameText");
                        if (CommonUtil.isNotNull(nameText)){
                            printText(nameText,printerInstance);
                        }
                        for (BillPrint8Key itemPrintKey:itemGroup.getKeys()){
                            if (valueIndex==0){
                                //居右设置左间距
                                rightStr=getRightStr(columnWidth[valueIndex],CommonUtil.formatString(valueMap.get(itemPrintKey.getKey())));
                                sb.append(rightStr);
                            }else {
                                //居左设置右间距
                                leftStr=getLeftStr(columnWidth[valueIndex], CommonUtil.formatString(valueMap.get(itemPrintKey.getKey())));
                                sb.append(leftStr);
                            }
                            valueIndex++;
                        }
                        // One padded line is printed per item. Its columns follow the key order
                        // used when the widths were worked out.
                        printText(sb.toString(),printerInstance);
                        // valueIndex indexes columnWidth, so it restarts at 0 for each row. The keys
                        // must stay in the same order as when the widths were computed.
                        valueIndex=0;
                    }
                }
                //每一组商品都添加分隔符
                addSplitLine(printerInstance);
            }
        }


        //小票尾部
        if (!CommonUtil.isEmpty(billPrint8.getFooterList())){
            for (String footerStr:billPrint8.getFooterList()) {
                printText(footerStr,printerInstance);
            }
        }
        // Ends the bill with printBlankLine using a count of 10, after the footer lines.
        printBlankLine(printerInstance,10);
    }

    /**
     * Pads the text through PrintUtil.getLeftSpaceStr to maxLen. printBillQt8 uses this for every
     * column after the first.
     */
    private static String getLeftStr(int maxLen, String rightStr) {
        return PrintUtil.getLeftSpaceStr(maxLen,rightStr);
    }

    /**
     * Pads the text through PrintUtil.getRightSpaceStr to maxLen. printBillQt8 uses this for the
     * first column only.
     */
    private static String getRightStr(int maxLen, String leftStr) {
        return PrintUtil.getRightSpaceStr(maxLen,leftStr);
    }

    /**
     * 打印文字
     *
     * @param str
     * @param printerInstance
     */
    public static void printText(String str, PrinterInstance printerInstance) {

        // A newline is appended so each call prints its own line. A failing call is only logged,
        // so the rest of the bill still prints.
        try {
            printerInstance.printText(str + "\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印空行
     * @param printerInstance
     * @param line 空行数
     */
    public static void printBlankLine(PrinterInstance printerInstance, int line){
        // The line count goes in as setPrinter's second argument with code 1, and then one line of
        // spaces is printed.
        try {
            printerInstance.setPrinter(1, line);
            printerInstance.printText("         \n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印商户 标题
     * @param str
     * @param printerInstance
     */
    private static void buildTitle(String str,PrinterInstance printerInstance) {
        // Switches printer and font settings, prints the line, then sets both back to their zero
        // arguments so later text is not affected. A single try covers all five calls, so an
        // exception part way skips the resets that follow it.
        try {
            printerInstance.setPrinter(13, 1);
            printerInstance.setFont(0, 0, 1, 0);
            printerInstance.printText(str + "\n");
            printerInstance.setPrinter(13, 0);
            printerInstance.setFont(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打印商户 副标题      暂时不用
     * @param str
     */
    private static void buildSubTitle(String str) {
        // Unlike the other helpers, this one writes through the static HPRTPrinterHelper and Print
        // classes, not a PrinterInstance. It pads the text to MAX_LEN with
        // PrintUtil.getLeftSpaceForCenter and wraps it in bold on and off.
        try {
            HPRTPrinterHelper.SetBoldMode(true);// 加粗
            Print.PrintText(PrintUtil.getLeftSpaceForCenter(MAX_LEN, str) + "\n");
            HPRTPrinterHelper.SetBoldMode(false);// 取消加粗
            Print.PrintText("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 居中打印图片
     * @param mBitmap
     * @param printerInstance
     */
    public static void printBitmap(Bitmap mBitmap, PrinterInstance printerInstance){
        // Brackets the image with the same setPrinter(13, …) pair that buildTitle uses, so later
        // output goes back to the 0 setting.
        try {
            printerInstance.setPrinter(13, 1);
            printerInstance.printImage(mBitmap);
            printerInstance.setPrinter(13, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加分隔行
     *
     * @param printerInstance
     */
    public static void addSplitLine(PrinterInstance printerInstance) {
        // Not wrapped in try, so a printer exception here leaves printBillQt8 through its throws
        // clause.
        printerInstance.printText(STR_SPLIT);
    }
}
