/*
 * Prints receipts on a Sunmi external printer through SunmiPrinterApi, one text line per call,
 * laid out for a 32-character row. Each public print method (cash bill, card sale or top-up,
 * standard list, and the generic grouped bill) emits a bold centred title, an optional subtitle,
 * then sections framed by split lines, and ends with blank feed lines. All output goes through
 * printText, buildTitle, buildSubTitle or printImage, which catch and log printer exceptions so
 * one failed call does not stop the rest of the receipt. Column layouts are built by padding each
 * cell through PrintUtil so the cell widths of a row add up to MAX_LEN.
 */
package com.fentalio.sunmi;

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
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SunMiPrinterUtil {

    private static final String TAG = SunMiPrinterUtil.class.getName();

    /**
     * Row width in characters used for centring titles and for sizing every column layout; it is
     * mutable and read on each call, so changing it affects all later prints.
     */
    public static int MAX_LEN = 32;
    /**
     * Separator row printed by addSplitLine.
     */
    public static String STR_SPLIT = "--------------------------------";

    public static void addSplitLine() {
        printText(STR_SPLIT);
    }

    /**
     * Pads a cell to maxLenth through PrintUtil.getLeftSpaceStr; used for every column after the
     * first in a row.
     */
    private static String getLeftStr(int maxLenth, String value) {
        return PrintUtil.getLeftSpaceStr(maxLenth, value);
    }

    /**
     * Pads a cell to maxLenth through PrintUtil.getRightSpaceStr; used for the first, name-like
     * column of each row.
     */
    private static String getRightStr(int maxLenth, String value) {
        return PrintUtil.getRightSpaceStr(maxLenth, value);
    }

    //region 收银打印
    public static void printCash(BillPrint billPrint) {
        // Layout order is shop title, optional print index as subtitle, bill id and date, member
        // card block, item lines, then optional deduction, payment, account, course and package
        // sections, and finally the shop footer.
        buildTitle(billPrint.getCurShop().getName());
        // With no print index the subtitle is an empty string, which still prints as a centred
        // blank bold line.
        String subTitle = CommonUtil.isNotNull(billPrint.getPrintIndex())?"" + billPrint.getPrintIndex() + "":"";
        buildSubTitle(subTitle);
        String linkBillingId = billPrint.getLinkBillingId();

        // Uses the preformatted creation text when present, otherwise formats the update date as
        // yyyy-MM-dd HH:mm.
        String date = CommonUtil.isNotNull(billPrint.getCreatDateText()) ? billPrint.getCreatDateText() : DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");
        printText("" + linkBillingId);
        printText("" + date);
        if (CommonUtil.isNotNull(billPrint.getUserTypeText())) {
            printText("" + billPrint.getUserTypeText());
        }
        // Card details print only when a card exists and has a card number; each optional card
        // field prints only when non-empty.
        if (billPrint.getCard() != null && CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
            printText("" + billPrint.getCard().getUserName());
            printText("" + billPrint.getCard().getCardNo());
            if (CommonUtil.isNotNull(billPrint.getCard().getPrintCardType())) {
                printText("会员卡类别：" + billPrint.getCard().getPrintCardType());
            }
            if (CommonUtil.isNotNull(billPrint.getCard().getPrintMobile())) {
                printText("" + billPrint.getCard().getPrintMobile());
            }
            if (CommonUtil.isNotNull(billPrint.getCard().getPrintEffDate())) {
                printText("" + billPrint.getCard().getPrintEffDate());
            }
            if (CommonUtil.isNotNull(billPrint.getCard().getPrintRemark())) {
                printText("" + billPrint.getCard().getPrintRemark());
            }
        }
        addSplitLine();
        printText("");
        printText("");
        addSplitLine();
        if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
            for (ServiceInfo item : billPrint.getServiceInfos()) {
                printText(item.getProjectName());
                // Item name goes on its own line; the detail line is a four-space indent plus
                // columns 8, 4, 6 and 10 wide, which adds up to MAX_LEN (4+8+4+6+10 = 32).
                printText("    " + getRightStr(8, item.getPrice()) + getLeftStr(4, item.getQuantity()) + getLeftStr(6, item.getDisText()) + getLeftStr(10, item.getPriceText()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
            for (ProductInfo item : billPrint.getProductInfos()) {
                printText(item.getProductName());
                printText("    " + getRightStr(8, item.getPrice()) + getLeftStr(4, item.getQuantity()) + getLeftStr(6, item.getDisText()) + getLeftStr(10, item.getPriceText()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
            addSplitLine();
            // Fixed column header for the course rows below; the rows use widths 14, 9 and 9, also
            // totalling 32.
            printText("抵扣               使用     剩余");
            addSplitLine();
            for (Course item : billPrint.getCourseList()) {
                printText(getRightStr(14, item.getProjectName()) + getLeftStr(9, item.getQuantity()) + getLeftStr(9, CommonUtil.formatString(item.getRemainCnt())));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getPayList())) {
            addSplitLine();
            printText("");
            addSplitLine();
            for (BillingPayWay item : billPrint.getPayList()) {
                // Payment rows reuse the 14/9/9 split: pay name, amount paid and remaining amount.
                printText(getRightStr(14, item.getPayCodeName()) + getLeftStr(9, CommonUtil.formatString(item.getPayAmt())) + getLeftStr(9, CommonUtil.formatString(item.getRemainAmt())));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
            addSplitLine();
            printText("");
            addSplitLine();
            for (Account item : billPrint.getCardAccList()) {
                // Two columns, 22 for the account name and 10 for the balance formatted through
                // NumberUtils with argument 1.
                printText(getRightStr(22, item.getName()) + getLeftStr(10, NumberUtils.formatNumber(item.getBalance(), 1)));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
            addSplitLine();
            printText("");
            addSplitLine();
            for (Course item : billPrint.getCardCourseList()) {
                // Each course shows name and remaining count; when a remaining amount exists it
                // gets an extra row padded to the full 32 characters.
                printText(getRightStr(22, item.getProjectName()) + getLeftStr(10, item.getRemainCnt() + ""));
                if (CommonUtil.isNotNull(item.getRemainAmt())) {
                    printText(getLeftStr(MAX_LEN, item.getRemainAmt() + ""));
                }
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardPackageList())) {
            addSplitLine();
            printText("");
            addSplitLine();
            for (ComboNos item : billPrint.getCardPackageList()) {
                printText(getRightStr(22, item.getGda03c()) + getLeftStr(10, item.getGte06f() + ""));
            }
        }
        addSplitLine();
        // Footer fields go through formatSunMiPrintString before printing, unlike most body
        // values.
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getSettleRemark()));
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        // Shop-specific thanks text wins; otherwise a fixed default line is printed.
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            printText(billPrint.getPrintThanking());
        } else {
            printText("感谢您的光临！");
        }
        printText("" + billPrint.getUserId());
        // Closing empty lines feed paper; each "\n" argument produces two line breaks because
        // printText appends another.
        printText("");
        printText("\n");
        printText("\n");
    }

    /**
     * 售卡充值打印
     *  @param billPrint
     * @param from 跳转页面
     */
    public static void printCardSell(BillPrint billPrint, String from) {
        // The date source depends on the calling page: "cardSell" formats the creation time, every
        // other value uses the preformatted date text.
        String date = "";
        if ("cardSell".equals(from)) {
            date = DateUtils.formatDate(billPrint.getCreateTime(), "yyyy-MM-dd HH:mm");
        } else {
            date = billPrint.getDateText();
        }
        buildTitle(billPrint.getCurShop().getName());
        String title = "";
        title += CommonUtil.isNotNull(billPrint.getPrintIndex())? "" + billPrint.getPrintIndex() + "":"";
        buildSubTitle(title);
        printText("" + billPrint.getBillId());
        printText("" + date);
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));
        // Only the top-up page prints the store type line; a null store type prints as an empty
        // line.
        if ("cardTopup".equals(from)) {
            printText("" + (CommonUtil.isNull(billPrint.getStoreTypeText()) ? "" : CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText())));
        }
        addSplitLine();
        printText("");
        if (!CommonUtil.isEmpty(billPrint.getAccList())) {
            addSplitLine();
            // Card sale prints a two-column account list (22 + 10: name and balance); other pages
            // print name, change amount and balance in 12 + 10 + 10.
            if ("cardSell".equals(from)) {//售卡
                printText("");
            } else {
                printText("账户名称            异动    余额");
            }
            for (AccountEx item : billPrint.getAccList()) {
                if ("cardSell".equals(from)) {//售卡
                    printText(getRightStr(22, CommonUtil.formatString(item.getName())) + getLeftStr(10, CommonUtil.formatString(item.getBalance())));
                } else {
                    printText(getRightStr(12, CommonUtil.formatString(item.getName())) + getLeftStr(10, CommonUtil.formatString(item.getAddAmt())) + getLeftStr(10, CommonUtil.formatString(item.getBalance())));
                }
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
            addSplitLine();
            printText("");
            for (PayWay payWay : billPrint.getPayDetails()) {
                // Payment rows: method name in 22 and amount in 10, amount formatted through
                // NumberUtils with argument 1.
                printText(getRightStr(22, CommonUtil.formatString(payWay.getPayWay())) + getLeftStr(10, NumberUtils.formatNumber(payWay.getPayAmt(), 1)));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getSaleEmpList())) {
            addSplitLine();
            printText("销售人员                业绩比例");
            for (SaleEmp saleEmp : billPrint.getSaleEmpList()) {
                // Seller rows show the name in 22 and the performance share with a percent sign
                // appended in 10.
                printText(getRightStr(22, CommonUtil.formatString(saleEmp.getSellerName())) + getLeftStr(10, CommonUtil.formatString(saleEmp.getScale()) + "%"));
            }
        }
        addSplitLine();
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            printText(billPrint.getPrintThanking());
        } else {
            printText("感谢您的光临！");
        }
        printText("" + billPrint.getUserId());
        printText("");
        printText("\n");
        printText("\n");
    }

    /**
     * 标准化打印
     *  @param billPrint
     */
    public static void printStandard( BillPrint billPrint) {
        buildTitle(billPrint.getCurShop().getName());
        String title = billPrint.getTitle();
        buildSubTitle(title);
        // Top, content and other lists print in that order; each non-empty list is preceded by a
        // split line, and empty lists print nothing.
        buildListText(billPrint.getTopList());
        buildListText(billPrint.getContentList());
        buildListText(billPrint.getOtherList());

        printText("\n");
        printText("\n");
    }

    public static void printBillQt8(BillPrint8 billPrint) throws Exception {
        // Logs the whole bill as JSON before printing.
        LogUtil.e(TAG,"智慧前台8通用打印" + JSON.toJSONString(billPrint));
        buildTitle(billPrint.getShopName());
        // The logo bitmap is optional and sits between the shop name and the print title.
        if (billPrint.getLogoBitmap() != null) {
            printImage(billPrint.getLogoBitmap());
        }
        buildTitle(billPrint.getPrintTitle());
        addSplitLine();
        if (!CommonUtil.isEmpty(billPrint.getHeaderList())) {
            for (String item : billPrint.getHeaderList()) {
                printText(item);
            }
            addSplitLine();
        }
        if (!CommonUtil.isEmpty(billPrint.getContentList())) {
            // One buffer is reused for every row and cleared with setLength(0) before each header
            // and value row.
            StringBuffer line = new StringBuffer();
            for (BillPrint8GroupItem group : billPrint.getContentList()) {
                line.setLength(0);
                if (CommonUtil.isNotNull(group.getTitle())) {
                    printText(group.getTitle());
                }
                // Sums the flex weights of the group's keys; a key without flex is set to "1" on
                // the key object itself, so the later width pass can parse it.
                BigDecimal countFlex = BigDecimal.ZERO;
                if (group.getKeys() != null) {
                    for (BillPrint8Key key : group.getKeys()) {
                        if (CommonUtil.isNotNull(key.getFlex())) {
                            countFlex = countFlex.add(new BigDecimal(key.getFlex()));
                        } else {
                            key.setFlex("1");
                            countFlex = countFlex.add(BigDecimal.ONE);
                        }
                    }
                }
                // A group with no keys prints only its title and the closing split line.
                if (!CommonUtil.isEmpty(group.getKeys())) {
                    int[] columnWide = new int[group.getKeys().size()];
                    int wideMax = MAX_LEN;//最大行长度
                    int columnIndex = 0;
                    int valueIndex = 0;
                    int usedWidth =0;//已分配的宽度
                    for (BillPrint8Key key : group.getKeys()) {
                        int width;
                        // Every column except the last gets flex/countFlex (rounded to 3 decimals)
                        // times MAX_LEN, rounded to an integer; the last column takes what is left
                        // so the row totals exactly MAX_LEN. Example: flexes 2, 1, 1 give
                        // countFlex 4, widths 16 and 8, and the last gets 32 - 24 = 8; flexes 1,
                        // 1, 1 give 0.333 × 32 = 10.656 → 11, 11, and the last 32 - 22 = 10.
                        if(columnIndex == group.getKeys().size()-1){
                            // 最后一列取剩余宽度
                            width = wideMax  - usedWidth ;
                            columnWide[columnIndex] = width;
                        }else {
                            width = new BigDecimal(key.getFlex()).divide(countFlex,3,BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(wideMax)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                            columnWide[columnIndex] = width;
                            usedWidth += width;
                        }
                        // The first column is padded with getRightStr and the others with
                        // getLeftStr, and the value rows below repeat the same split.
                        if (columnIndex == 0) {
                            line.append(getRightStr(columnWide[columnIndex], CommonUtil.formatString(key.getLabel())));
                        } else {
                            line.append(getLeftStr(columnWide[columnIndex], CommonUtil.formatString(key.getLabel())));
                        }
                        columnIndex++;
                    }
                    printText(line.toString());
                    // Each list entry is a map keyed by each column's key; an optional "nameText"
                    // entry prints on its own line above the value row.
                    for (Map<String,String> listItem : group.getList()) {
                        line.setLength(0);
                        String nameText = listItem.get("nameText");
                        if (CommonUtil.isNotNull(nameText)) {
                            printText(nameText);
                        }
                        // Resets the column index for each entry so values line up with the widths
                        // computed for the header.
                        valueIndex = 0;
                        for (BillPrint8Key key : group.getKeys()) {
                            if (valueIndex == 0) {
                                line.append(getRightStr(columnWide[valueIndex], CommonUtil.formatString(listItem.get(key.getKey()))));
                            } else {
                                line.append(getLeftStr(columnWide[valueIndex], CommonUtil.formatString(listItem.get(key.getKey()))));
                            }
                            valueIndex++;
                        }
                        printText(line.toString());
                    }
                }
                // Every group ends with a split line, whether or not it had keys.
                addSplitLine();
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getFooterList())) {
            for (String item : billPrint.getFooterList()) {
                printText(item);
            }
        }
        printText("\n");
        printText("\n");
        printText("\n");
    }
    //endregion
    /**
     * 打印文本
     *
     * @param lineStr
     */
    public static void printText(String lineStr) {
        // Appends a newline so each call is one printed row; exceptions are only printed, so the
        // rest of the receipt keeps printing.
        try {
            SunmiPrinterApi.getInstance().printText(lineStr + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印图片
     *
     * @param bitmap
     */
    public static void printImage(Bitmap bitmap) {
        try{
            // Switches the align mode for the bitmap and sets it back to 0 afterwards, so later
            // text prints in mode 0.
            SunmiPrinterApi.getInstance().setAlignMode(1);
            SunmiPrinterApi.getInstance().printBitmap(bitmap, 0);
            SunmiPrinterApi.getInstance().setAlignMode(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void buildTitle(String title) {
        try {
            // Bold is switched on for the centred title and off again right after, so only this
            // line is bold.
            SunmiPrinterApi.getInstance().enableBold(true);
            SunmiPrinterApi.getInstance().printText(PrintUtil.getLeftSpaceForCenter(MAX_LEN, title) + "\n");
            SunmiPrinterApi.getInstance().enableBold(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void buildSubTitle(String subTitle) {
        try {
            SunmiPrinterApi.getInstance().enableBold(true);
            // Goes through printText, which adds its own newline, so the subtitle is followed by
            // an extra blank line.
            printText(PrintUtil.getLeftSpaceForCenter(MAX_LEN, subTitle) + "\n");
            SunmiPrinterApi.getInstance().enableBold(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void buildListText(List<StandardPrint> list) {
        if (!CommonUtil.isEmpty(list)) {
            addSplitLine();

            // The counter skips the first item, so a "subTitle" item gets a blank spacer line
            // above it unless it opens the list.
            int i = 0;
            for (StandardPrint item : list) {
                if (i != 0) {
                    if ("subTitle".equals(item.getType())) {
                        printText(" ");
                    }
                }
                // Each entry prints as its name, a space and its formatted value on a single line.
                printText(item.getName() + " " + CommonUtil.formatString(item.getValue()));
                i++;
            }
        }
    }
}
