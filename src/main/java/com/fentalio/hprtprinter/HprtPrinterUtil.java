/*
 * Turns bill data into plain-text receipts for a 32-character line and sends them line by line to
 * the printer through the Print and HPRTPrinterHelper calls. Each public print method writes its
 * receipt top to bottom: a bold centered title, then header fields, then sections framed by dashed
 * split lines, with columns padded by the PrintUtil helpers to fill the line, then footer text and
 * trailing blank lines. The class holds no state beyond its constants. Print failures are caught
 * per line in printText, printBitmap and the title helpers, so one failed line does not stop the
 * rest of the receipt.
 */
package com.fentalio.hprtprinter;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.ComboNos;
import com.fentalio.bean.Course;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.ProductInfo;
import com.fentalio.bean.SaleEmp;
import com.fentalio.bean.ServiceInfo;
import com.fentalio.bean.StandardPrint;
import com.fentalio.qt8.BillPrint8;
import com.fentalio.qt8.BillPrint8GroupItem;
import com.fentalio.qt8.BillPrint8Key;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.NumberUtils;
import com.fentalio.utils.PrintUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import print.Print;

public class HprtPrinterUtil {

    public static String STR_SPLIT = "--------------------------------";
    private static final String TAG = HprtPrinterUtil.class.getName();

    public static void addSplitLine() {
        printText(STR_SPLIT);
    }

    /**
     * Wraps PrintUtil.getLeftSpaceStr to fit source into a column of length characters. It is used
     * for every column after the first, while getRightStr pads the first column.
     */
    private static String getLeftStr(int length, String source) {
        return PrintUtil.getLeftSpaceStr(length, source);
    }

    private static String getRightStr(int length, String source) {
        return PrintUtil.getRightSpaceStr(length, source);
    }

    /**
     * Prints a cashier receipt: header fields, then service and product lines, then optional
     * deduction, payment, account, item and package sections, each printed only when its list is
     * non-empty, then shop contact and signature lines. billPrint.getCurShop() is dereferenced
     * without a check, so it must be non-null.
     */
    public static void printCash(BillPrint billPrint) {
        buildTitle(billPrint.getCurShop().getName());
        // The reprint count is added to the subtitle only when getPrintIndex is present; otherwise
        // the plain title is used.
        buildSubTitle(CommonUtil.isNotNull(billPrint.getPrintIndex()) ?
                "收银小单(第" + billPrint.getPrintIndex() + "次打印)" :
                "收银小单");

        String billCode = billPrint.getLinkBillingId();

        // Prefers the preformatted creation text, and formats getUpdateDate to the minute only
        // when that text is absent.
        String dateStr = CommonUtil.isNotNull(billPrint.getCreatDateText()) ? billPrint.getCreatDateText() : DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");

        printText("消费单号：" + billCode);
        printText("消费日期：" + dateStr);
        if (CommonUtil.isNotNull(billPrint.getUserTypeText())) {
            printText("客户类型：" + billPrint.getUserTypeText());
        }

        // The whole member block is skipped unless a card exists and has a card number; each
        // optional card field inside it gets a line only when set.
        if (billPrint.getCard() != null && CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
            printText("会员名称：" + billPrint.getCard().getUserName());
            printText("消费卡号：" + billPrint.getCard().getCardNo());
            if (CommonUtil.isNotNull(billPrint.getCard().getPrintCardType())) {
                printText("会员卡类别：" + billPrint.getCard().getPrintCardType());
            }
            if (CommonUtil.isNotNull(billPrint.getCard().getPrintMobile())) {
                printText("会员手机：" + billPrint.getCard().getPrintMobile());
            }
            if (CommonUtil.isNotNull(billPrint.getCard().getPrintEffDate())) {
                printText("卡有效期：" + billPrint.getCard().getPrintEffDate());
            }

            if (CommonUtil.isNotNull(billPrint.getCard().getPrintRemark())) {
                printText("会员备注：" + billPrint.getCard().getPrintRemark());
            }
        }

        addSplitLine();
        printText("消费明细");
        printText("    标准价  数量  折扣      金额");
        addSplitLine();

        if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
            for (ServiceInfo item : billPrint.getServiceInfos()) {
                printText(item.getProjectName());

                // The row is indented four spaces, then has columns of 8, 4, 6 and 10 characters
                // under the header above: 4 + 8 + 4 + 6 + 10 = 32.
                printText("    " + getRightStr(8, item.getPrice()) +
                        getLeftStr(4, item.getQuantity()) +
                        getLeftStr(6, item.getDisText()) +
                        getLeftStr(10, item.getPriceText()));
            }
        }

        if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
            for (ProductInfo item : billPrint.getProductInfos()) {
                printText(item.getProductName());
                printText("    " + getRightStr(8, item.getPrice()) +
                        getLeftStr(4, item.getQuantity()) +
                        getLeftStr(6, item.getDisText()) +
                        getLeftStr(10, item.getPriceText()));
            }
        }

        if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
            addSplitLine();
            printText("抵扣               使用     剩余");
            addSplitLine();

            for (Course item : billPrint.getCourseList()) {
                // Columns of 14 + 9 + 9 = 32 hold the name, the quantity used and the remaining
                // count.
                printText(getRightStr(14, item.getProjectName()) +
                        getLeftStr(9, item.getQuantity()) +
                        getLeftStr(9, CommonUtil.formatString(item.getRemainCnt())));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getPayList())) {
            addSplitLine();
            printText("支付明细           消费     剩余");
            addSplitLine();
            for (BillingPayWay item : billPrint.getPayList()) {
                printText(getRightStr(14, item.getPayCodeName()) +
                        getLeftStr(9, CommonUtil.formatString(item.getPayAmt())) +
                        getLeftStr(9, CommonUtil.formatString(item.getRemainAmt())));
            }
        }

        if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
            addSplitLine();
            printText("账户余额                    剩余");
            addSplitLine();
            for (Account item : billPrint.getCardAccList()) {
                printText(getRightStr(22, item.getName()) +
                        getLeftStr(10, NumberUtils.formatNumber(item.getBalance(), 1)));
            }
        }

        if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
            addSplitLine();
            printText("品项余额                    剩余");
            addSplitLine();
            for (Course item : billPrint.getCardCourseList()) {
                printText(getRightStr(22, item.getProjectName()) +
                        getLeftStr(10, item.getRemainCnt() + "次"));

                // When a remaining amount is also present, it gets its own line padded across the
                // full 32 characters.
                if (CommonUtil.isNotNull(item.getRemainAmt())) {
                    printText(getLeftStr(32, "￥" + item.getRemainAmt()));
                }
            }
        }

        if (!CommonUtil.isEmpty(billPrint.getCardPackageList())) {
            addSplitLine();
            printText("套餐余额                    剩余");
            addSplitLine();
            for (ComboNos item : billPrint.getCardPackageList()) {
                printText(getRightStr(22, item.getGda03c()) +
                        getLeftStr(10, item.getGte06f() + "次"));
            }
        }

        addSplitLine();

        // Footer fields pass through CommonUtil.formatSunMiPrintString. The thanks line falls back
        // to a fixed greeting when getPrintThanking is empty.
        printText("备注：" + CommonUtil.formatSunMiPrintString(billPrint.getSettleRemark()));
        printText("门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        printText("门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            printText(billPrint.getPrintThanking());
        } else {
            printText("感谢您的光临！");
        }
        printText("收银员：" + billPrint.getUserId());
        printText("签字：");

        // printText appends its own newline, so each of these calls feeds two line breaks after
        // the signature line.
        printText("\n");
        printText("\n");
    }

    /**
     * Prints a card-opening or top-up receipt. Only the exact value "cardSell" selects the opening
     * layout (creation time, 办卡 labels, name and balance columns). Any other billType gets the
     * top-up layout, but the change-method line is added only for "cardTopup".
     */
    public static void printCardSell(BillPrint billPrint, String billType) {

        String dateStr;
        String typeText;
        if ("cardSell".equals(billType)) {
            dateStr = DateUtils.formatDate(billPrint.getCreateTime(), "yyyy-MM-dd HH:mm");
            typeText = "办卡";
        } else {
            dateStr = billPrint.getDateText();
            typeText = "充值";
        }

        buildTitle(billPrint.getCurShop().getName());
        String title = typeText + "小单";
        buildSubTitle(CommonUtil.isNotNull(billPrint.getPrintIndex()) ?
                title + "(第" + billPrint.getPrintIndex() + "次打印)" :
                title);

        printText( typeText  + "单号：" + billPrint.getBillId());

        printText( typeText  + "日期：" + dateStr);

        printText("会员姓名：" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
        printText("会员卡号：" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));

        printText("会员类型：" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));

        if ("cardTopup".equals(billType)) {
            printText("异动方式：" + (CommonUtil.isNull(billPrint.getStoreTypeText()) ? "存款" :
                    CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText())));
        }

        addSplitLine();
        printText( "账户明细");
        // The section heading is printed even when the account list is empty; only the column
        // header and the rows depend on the list.
        if (!CommonUtil.isEmpty(billPrint.getAccList())) {

            addSplitLine();
            if ("cardSell".equals(billType)) {
                printText("账户名称                    余额");
            } else {
                printText("账户名称            异动    余额");
            }

            for (AccountEx item : billPrint.getAccList()) {

                // Opening rows split 22 + 10 (name, balance). Top-up rows split 12 + 10 + 10
                // (name, amount added, balance). Both fill 32 characters.
                if ("cardSell".equals(billType)) {
                    printText(
                            getRightStr(22, CommonUtil.formatString(item.getName())) +
                                    getLeftStr(10, CommonUtil.formatString(item.getBalance()))
                    );
                } else {
                    printText(
                            getRightStr(12, CommonUtil.formatString(item.getName())) +
                                    getLeftStr(10, CommonUtil.formatString(item.getAddAmt())) +
                                    getLeftStr(10, CommonUtil.formatString(item.getBalance()))
                    );
                }
            }
        }

        if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
            addSplitLine();
            printText( "支付明细                    金额");


            for (PayWay item : billPrint.getPayDetails()) {
                printText(
                        getRightStr(22, CommonUtil.formatString(item.getPayWay())) +
                                getLeftStr(10, NumberUtils.formatNumber(item.getPayAmt(), 1)));
            }
        }

        if (!CommonUtil.isEmpty(billPrint.getSaleEmpList())) {
            addSplitLine();
            printText( "销售人员                业绩比例");


            for (SaleEmp item : billPrint.getSaleEmpList()) {
                printText(
                        getRightStr(22, CommonUtil.formatString(item.getSellerName())) +
                                getLeftStr(10, CommonUtil.formatString(item.getScale()) + "%"));
            }
        }

        addSplitLine();
        printText( "备注：" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));
        printText( "门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        printText( "门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            printText(billPrint.getPrintThanking());
        } else {
            printText("感谢您的光临！");
        }
        printText( "收银员：" + billPrint.getUserId());
        printText( "签字：");

        printText ("\n");
        printText("\n");
    }


    /**
     * Prints a receipt whose lines come from the bill itself. The title and three lists are
     * printed in order, and buildListText skips any list that is empty.
     */
    public static void printStandard(BillPrint billPrint) {

        buildTitle(billPrint.getCurShop().getName());
        buildSubTitle(billPrint.getTitle());
        buildListText(billPrint.getTopList());
        buildListText(billPrint.getContentList());
        buildListText(billPrint.getOtherList());

        printText("\n");
        printText("\n");
    }

    /**
     * Prints a table-driven receipt: shop name, optional logo, print title and header lines. Each
     * content group then becomes a table whose column widths come from each key's flex share of
     * the 32-character line, and the footer lines follow.
     */
    public static void printBillQt8(BillPrint8 billPrint8) throws Exception {
        LogUtil.e(TAG, "智慧前台8通用打印（汉印）：" +JSON.toJSONString(billPrint8));
        buildTitle(billPrint8.getShopName());
        if(billPrint8.getLogoBitmap() != null) {
            printBitmap( billPrint8.getLogoBitmap());
        }
        // The print title goes through buildTitle, not buildSubTitle, so no blank line follows it.
        buildTitle(billPrint8.getPrintTitle());

        addSplitLine();

        //页头
        if (!CommonUtil.isEmpty(billPrint8.getHeaderList())) {

            for (String item : billPrint8.getHeaderList()) {
                printText(item);
            }

            addSplitLine();
        }

        //内容
        if (!CommonUtil.isEmpty(billPrint8.getContentList())) {
            BigDecimal totalFlex;

            StringBuffer buf = new StringBuffer();

            for (BillPrint8GroupItem item : billPrint8.getContentList()) {

                // One buffer is reused across groups and rows, so it is cleared before each use.
                buf.setLength(0);

                if(CommonUtil.isNotNull(item.getTitle())) {
                    printText(item.getTitle());
                }

                // totalFlex is reset for each group. A key with no flex gets "1" written into the
                // key object, so the width pass below can parse every flex. A flex that is not a
                // decimal number makes new BigDecimal throw NumberFormatException out of this
                // method.
                totalFlex =  BigDecimal.ZERO;
                if(item.getKeys() != null) {
                    for(BillPrint8Key key : item.getKeys()) {
                        if(CommonUtil.isNotNull(key.getFlex())) {
                            totalFlex = totalFlex.add(new BigDecimal(key.getFlex()));
                        } else {
                            key.setFlex("1");
                            totalFlex = totalFlex.add(BigDecimal.ONE);
                        }
                    }
                }

                // A group with null or empty keys prints no table, only its title and the closing
                // split line.
                if(!CommonUtil.isEmpty(item.getKeys())) {
                    int flexSize = item.getKeys().size();
                    int[] columnWidth = new int[flexSize];

                    int i = 0;
                    int usedWidth = 0;
                    int width;
                    //title
                    for(BillPrint8Key key : item.getKeys()) {
                        // Every column but the last gets flex / totalFlex, divided to 3 decimals,
                        // times 32, rounded half up. The last column takes what remains, so the
                        // widths add up to 32. Example with flexes 1, 1, 1: 1/3 = 0.333, times 32
                        // = 10.656, rounded to 11; the widths are 11, 11 and 32 - 22 = 10.
                        if(i == flexSize -1) {
                            width = 32 - usedWidth;
                            columnWidth[i] = width;
                        } else {
                            width = new BigDecimal(key.getFlex()).divide(totalFlex, 3, BigDecimal.ROUND_HALF_UP).multiply(
                                    BigDecimal.valueOf(32)
                            ).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                            columnWidth[i] = width;
                            usedWidth = usedWidth + width;
                        }

                        // The first column is padded with getRightStr and the rest with
                        // getLeftStr, the same rule the data rows follow.
                        if(i == 0) {
                            buf.append(getRightStr(width, CommonUtil.formatString(key.getLabel())));
                        } else {
                            buf.append(getLeftStr(width, CommonUtil.formatString(key.getLabel())));
                        }

                        i++;
                    }

                    printText(buf.toString());

                    // item.getList() is iterated without a null check, so a group that has keys
                    // must carry a row list. Each row maps key.getKey() to the text of its cell.
                    for (Map<String, String> row : item.getList()) {

                        buf.setLength(0);

                        //商品行
                        String nameText = row.get("nameText");
                        // An optional nameText entry is printed on its own line above the row's
                        // columns.
                        if(CommonUtil.isNotNull(nameText)) {
                            printText(nameText);
                        }


                        int keyIndex = 0;
                        for(BillPrint8Key key : item.getKeys()) {


                            if(keyIndex == 0) {
                                // Cells reuse the columnWidth values from the header pass, which
                                // keeps them under their labels. A key missing from the row yields
                                // null from get, and that null goes to CommonUtil.formatString.
                                buf.append(getRightStr(columnWidth[keyIndex], CommonUtil.formatString(row.get(key.getKey()))));
                            } else {
                                buf.append(getLeftStr(columnWidth[keyIndex], CommonUtil.formatString(row.get(key.getKey()))));
                            }

                            keyIndex++;
                        }

                        printText(buf.toString());
                    }
                }

                // A split line closes every group, including one that printed no table.
                addSplitLine();
            }
        }

        if (!CommonUtil.isEmpty(billPrint8.getFooterList())) {
            for (String item : billPrint8.getFooterList()) {
                printText(item);
            }
        }

        printText("\n");
        printText("\n");
    }

    /**
     * A newline is appended to content. Any exception is printed and swallowed, so a failed line
     * does not abort the receipt being built.
     */
    public static void printText(String content) {
        try {
            Print.PrintText(content+"\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the bitmap through Print.PrintBitmap; failures are printed and swallowed as in
     * printText.
     */
    public static void printBitmap(Bitmap bitmap) {
        try {
            Print.PrintBitmap(bitmap, 1, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints one bold line, centered in 32 characters by the left padding from
     * PrintUtil.getLeftSpaceForCenter. Bold is switched off after the line so the text that
     * follows prints normally.
     */
    private static void buildTitle(String title) {
        try {
            HPRTPrinterHelper.SetBoldMode(true);
            Print.PrintText(PrintUtil.getLeftSpaceForCenter(32, title)+"\n");
            HPRTPrinterHelper.SetBoldMode(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints the same centered bold line as buildTitle, followed by one extra line feed that
     * separates it from the fields below.
     */
    private static void buildSubTitle(String title) {
        try {
            HPRTPrinterHelper.SetBoldMode(true);
            Print.PrintText(PrintUtil.getLeftSpaceForCenter(32, title)+"\n");
            HPRTPrinterHelper.SetBoldMode(false);
            Print.PrintText("\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints a split line, then one line per item: its name, a space and its formatted value.
     * contentFlag counts the items printed, so a "subTitle" item gets a blank spacer line before
     * it unless it is the first in the list.
     */
    private static void buildListText(List<StandardPrint> printList) {

        if (!CommonUtil.isEmpty(printList)) {

            addSplitLine();

            int contentFlag = 0;
            for (StandardPrint item : printList) {

                if (contentFlag != 0) {
                    if("subTitle".equals(item.getType())) {
                        printText(" ");
                    }
                }

                printText(item.getName() + " " + CommonUtil.formatString(item.getValue()));

                contentFlag++;
            }
        }
    }

}
