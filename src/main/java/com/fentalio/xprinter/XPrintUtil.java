/*
 * Prints a receipt described by a BillPrint8 to a POS printer in a fixed order: shop name,
 * optional logo, receipt title and separator, header lines, one block per content group, footer
 * lines, then a feed and a cut. Content groups are laid out as text columns on a 48-character
 * line, with widths taken from each key's flex weight. The same widths serve the label row and
 * every value row, so the columns line up. buildTitle changes alignment and bold only for its own
 * line, so all other text prints left-aligned and plain.
 */
package com.fentalio.xprinter;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.fentalio.qt8.BillPrint8;
import com.fentalio.qt8.BillPrint8GroupItem;
import com.fentalio.qt8.BillPrint8Key;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.PrintUtil;

import net.posprinter.POSPrinter;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Description: 芯烨(Xprinter)打印工具类
 */
public class XPrintUtil {
    private static final String TAG = XPrintUtil.class.getName();

    /** 小票每行最多的字符数（80mm）*/
    private static final int MAX_LEN = 48;

    public static String STR_SPLIT = "------------------------------------------------";

    /**
     * 打印前台8通用打印
     *
     * @param billPrint8
     * @param printer
     * @throws Exception
     */
    public static void printBillQt8(BillPrint8 billPrint8, POSPrinter printer) throws Exception {
        // A missing printer is logged and the receipt skipped without throwing.
        if (printer == null) {
            LogUtil.e("xprinter is null");
            return;
        }
        LogUtil.e(TAG, "智慧前台8通用打印（芯烨）：" + JSON.toJSONString(billPrint8));
        // Resets the printer before any output so that settings left from an earlier job do not
        // apply.
        printer.initializePrinter();
        //打印商户名称
        buildTitle(billPrint8.getShopName(), printer);
        if (billPrint8.getLogoBitmap() != null) {
            //打印logo
            printBitmap(billPrint8.getLogoBitmap(), printer);
        }
        //打印小票标题：顾客结算单，商家存根单等等
        buildTitle(billPrint8.getPrintTitle(), printer);
        addSplitLine(printer);

        //小票头部
        if (!CommonUtil.isEmpty(billPrint8.getHeaderList())) {
            for (String headerStr : billPrint8.getHeaderList()) {
                printText(headerStr, printer);
            }
            addSplitLine(printer);
        }

        //小票内容
        if (!CommonUtil.isEmpty(billPrint8.getContentList())) {
            StringBuilder sb = new StringBuilder();
            for (BillPrint8GroupItem itemGroup : billPrint8.getContentList()) {
                // The builder is shared across groups and rows, so it is emptied before each use.
                sb.setLength(0);
                if (CommonUtil.isNotNull(itemGroup.getTitle())) {
                    printText(itemGroup.getTitle(), printer);
                }
                //各列权重总和，为空的权重按1
                BigDecimal totalFlex = BigDecimal.ZERO;
                if (itemGroup.getKeys() != null) {
                    for (BillPrint8Key key : itemGroup.getKeys()) {
                        if (CommonUtil.isNotNull(key.getFlex())) {
                            totalFlex = totalFlex.add(new BigDecimal(key.getFlex()));
                        } else {
                            // Writes the default back into the key, because the width loop below
                            // reads it again through getFlex.
                            key.setFlex("1");
                            totalFlex = totalFlex.add(BigDecimal.ONE);
                        }
                    }
                }
                if (!CommonUtil.isEmpty(itemGroup.getKeys())) {
                    int size = itemGroup.getKeys().size();
                    int[] columnWidth = new int[size];
                    int usedWidth = 0;
                    int i = 0;
                    for (BillPrint8Key key : itemGroup.getKeys()) {
                        // Giving the last column the remainder makes the widths sum to exactly 48
                        // whatever the rounding did.
                        if (i == size - 1) {
                            //最后一列用剩余宽度
                            columnWidth[i] = MAX_LEN - usedWidth;
                        } else {
                            // Each share is rounded to three decimals before scaling: flex 1,1,1
                            // gives 0.333 × 48 = 15.984, rounded to 16 and 16, and the last column
                            // gets 48 - 32 = 16; flex 2,1,1 gives 24, 12 and 12.
                            columnWidth[i] = new BigDecimal(key.getFlex()).divide(totalFlex, 3, BigDecimal.ROUND_HALF_UP)
                                    .multiply(BigDecimal.valueOf(MAX_LEN)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            usedWidth += columnWidth[i];
                        }
                        sb.append(formatColumn(i, columnWidth[i], key.getLabel()));
                        i++;
                    }
                    //打印字段标题
                    printText(sb.toString(), printer);
                    //打印每行的字段值
                    for (Map<String, String> valueMap : itemGroup.getList()) {
                        sb.setLength(0);
                        // A row's optional nameText prints on its own line above its columns.
                        String nameText = valueMap.get("nameText");
                        if (CommonUtil.isNotNull(nameText)) {
                            printText(nameText, printer);
                        }
                        // The column index is reset for each row because building the label row
                        // advanced it.
                        i = 0;
                        for (BillPrint8Key key : itemGroup.getKeys()) {
                            // Values are looked up by each key's key field, in key order.
                            sb.append(formatColumn(i, columnWidth[i], valueMap.get(key.getKey())));
                            i++;
                        }
                        printText(sb.toString(), printer);
                    }
                }
                //每一组都添加分隔符
                addSplitLine(printer);
            }
        }

        //小票尾部
        if (!CommonUtil.isEmpty(billPrint8.getFooterList())) {
            for (String footerStr : billPrint8.getFooterList()) {
                printText(footerStr, printer);
            }
        }
        // The feed and cut run even when the header, content and footer lists are all empty.
        printer.feedLine(4);
        printer.cutHalfAndFeed(1);
    }

    /**
     * 第一列居左（右补空格），其余列居右（左补空格）
     */
    private static String formatColumn(int index, int width, String value) {
        // A key missing from a row's map arrives here as null and goes to CommonUtil.formatString
        // like any other value.
        String text = CommonUtil.formatString(value);
        return index == 0 ? PrintUtil.getRightSpaceStr(width, text) : PrintUtil.getLeftSpaceStr(width, text);
    }

    public static void printText(String str, POSPrinter printer) {
        // Each call prints exactly one line, since a newline is appended.
        printer.printString(str + "\n");
    }

    public static void addSplitLine(POSPrinter printer) {
        printText(STR_SPLIT, printer);
    }

    /**
     * 居中加粗打印标题，之后恢复居左、不加粗
     */
    private static void buildTitle(String str, POSPrinter printer) {
        printer.setAlignMode(1);
        printer.setBold(true);
        printText(str, printer);
        printer.setBold(false);
        printer.setAlignMode(0);
    }

    /**
     * 居中打印图片
     */
    public static void printBitmap(Bitmap bitmap, POSPrinter printer) {
        printer.printBitmap(bitmap, 1, bitmap.getWidth());
    }
}
