/*
 * Turns a bill bean into plain receipt text for a printer line of MAX_LEN characters, then prints
 * that text through the terminal device service. Each build method appends rows to one
 * StringBuilder in order: a centered shop title, the sections of that bill, and, for the cash and
 * card receipts, a shared footer. Every row goes through line, which drops null or blank text, so
 * missing fields leave no empty lines. Table rows are made with the right and left padding
 * helpers, and the column widths in each row add up to MAX_LEN. The caller passes the returned
 * text to deviceServiceLogin, which logs in, prints and then logs out.
 */
package com.fentalio.pos;

import android.content.Context;

import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.Card;
import com.fentalio.bean.ComboNos;
import com.fentalio.bean.Course;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.ProductInfo;
import com.fentalio.bean.SaleEmp;
import com.fentalio.bean.ServiceInfo;
import com.fentalio.bean.Shop;
import com.fentalio.bean.StandardPrint;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.NumberUtils;
import com.fentalio.utils.PrintUtil;
import com.ums.device.UmsDeviceService;

import java.util.List;

/**
 * 银联商务终端打印：小票排成文本，登录终端设备服务后打印
 */
public class UMSPrintUtils {

    private static final String TAG = "UMSPrintUtils";
    /**
     * Width of a printed line in characters. It is used to center titles, and it is the total of
     * the column widths in each table row, e.g. 4 spaces + 8 + 4 + 6 + 10 = 32 for an item row.
     */
    private static final int MAX_LEN = 32;
    /**
     * Separator printed before each optional section and before the closing remark.
     */
    private static final String STR_SPLIT = "--------------------------------";

    /**
     * 收款小单
     */
    public static String buildCashText(BillPrint billPrint) {
        StringBuilder sb = new StringBuilder();
        buildTitle(sb, billPrint.getCurShop());
        line(sb, billPrint.getPrintIndex());
        line(sb, billPrint.getLinkBillingId());
        // Uses the ready-made date text when it is present. When that text is null or blank, the
        // update date is formatted instead, and a null update date gives an empty string, so line
        // prints nothing.
        line(sb, CommonUtil.isNotNull(billPrint.getCreatDateText()) ? billPrint.getCreatDateText() : DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm"));
        line(sb, billPrint.getUserTypeText());
        Card card = billPrint.getCard();
        // The member block appears only for a card with a non-blank number. Any blank field inside
        // the block is skipped by line.
        if (card != null && CommonUtil.isNotNull(card.getCardNo())) {
            line(sb, card.getUserName());
            line(sb, card.getCardNo());
            if (CommonUtil.isNotNull(card.getPrintCardType())) {
                line(sb, "会员卡类别：" + card.getPrintCardType());
            }
            line(sb, card.getPrintMobile());
            line(sb, card.getPrintEffDate());
            line(sb, card.getPrintRemark());
        }
        sb.append(STR_SPLIT).append("\n");
        // Service and product items share one layout: the name on its own line, then an indented
        // row of price, quantity, discount text and price text.
        if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
            for (ServiceInfo item : billPrint.getServiceInfos()) {
                line(sb, item.getProjectName());
                line(sb, "    " + right(8, item.getPrice()) + left(4, item.getQuantity()) + left(6, item.getDisText()) + left(10, item.getPriceText()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
            for (ProductInfo item : billPrint.getProductInfos()) {
                line(sb, item.getProductName());
                line(sb, "    " + right(8, item.getPrice()) + left(4, item.getQuantity()) + left(6, item.getDisText()) + left(10, item.getPriceText()));
            }
        }
        // Each optional section below prints a separator and its rows only when its list is
        // non-empty. A bill with no pay list, for example, gets no empty block.
        if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
            sb.append(STR_SPLIT).append("\n");
            // This fixed header is aligned by its own spaces to the 14 + 9 + 9 columns printed
            // below it.
            line(sb, "抵扣               使用     剩余");
            for (Course item : billPrint.getCourseList()) {
                line(sb, right(14, item.getProjectName()) + left(9, item.getQuantity()) + left(9, item.getRemainCnt()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getPayList())) {
            sb.append(STR_SPLIT).append("\n");
            for (BillingPayWay item : billPrint.getPayList()) {
                line(sb, right(14, item.getPayCodeName()) + left(9, item.getPayAmt()) + left(9, item.getRemainAmt()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
            sb.append(STR_SPLIT).append("\n");
            for (Account item : billPrint.getCardAccList()) {
                line(sb, right(22, item.getName()) + left(10, NumberUtils.formatNumber(item.getBalance(), 1)));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
            sb.append(STR_SPLIT).append("\n");
            for (Course item : billPrint.getCardCourseList()) {
                line(sb, right(22, item.getProjectName()) + left(10, item.getRemainCnt()));
                if (CommonUtil.isNotNull(item.getRemainAmt())) {
                    // The remaining amount goes on a row of its own, padded across the whole line
                    // width.
                    line(sb, left(MAX_LEN, item.getRemainAmt()));
                }
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardPackageList())) {
            sb.append(STR_SPLIT).append("\n");
            for (ComboNos item : billPrint.getCardPackageList()) {
                line(sb, right(22, item.getGda03c()) + left(10, item.getGte06f()));
            }
        }
        // The closing separator is always printed, even when no optional section was.
        sb.append(STR_SPLIT).append("\n");
        line(sb, billPrint.getSettleRemark());
        buildFooter(sb, billPrint);
        return sb.toString();
    }

    /**
     * 会员卡售卡/充值小票
     *
     * @param billType cardSell会员卡售卖，cardTopup会员卡充值
     */
    public static String buildCardSellText(BillPrint billPrint, String billType) {
        // Any billType other than "cardSell" is handled like a top-up. It takes the date text
        // instead of the formatted create time, and it gets the three-column account table with
        // its header. Only "cardTopup" adds the store type line.
        StringBuilder sb = new StringBuilder();
        buildTitle(sb, billPrint.getCurShop());
        line(sb, billPrint.getPrintIndex());
        line(sb, billPrint.getBillId());
        line(sb, "cardSell".equals(billType) ? DateUtils.formatDate(billPrint.getCreateTime(), "yyyy-MM-dd HH:mm") : billPrint.getDateText());
        line(sb, billPrint.getUserName());
        line(sb, billPrint.getCardNo());
        line(sb, billPrint.getCardTypeName());
        if ("cardTopup".equals(billType)) {
            line(sb, billPrint.getStoreTypeText());
        }
        if (!CommonUtil.isEmpty(billPrint.getAccList())) {
            sb.append(STR_SPLIT).append("\n");
            if (!"cardSell".equals(billType)) {
                line(sb, "账户名称            异动    余额");
            }
            for (AccountEx item : billPrint.getAccList()) {
                if ("cardSell".equals(billType)) {
                    // The sale layout shows account name and balance in 22 + 10 columns.
                    line(sb, right(22, item.getName()) + left(10, item.getBalance()));
                } else {
                    // The top-up layout shows name, added amount and balance in 12 + 10 + 10
                    // columns, matching the header above.
                    line(sb, right(12, item.getName()) + left(10, item.getAddAmt()) + left(10, item.getBalance()));
                }
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
            sb.append(STR_SPLIT).append("\n");
            for (PayWay payWay : billPrint.getPayDetails()) {
                line(sb, right(22, payWay.getPayWay()) + left(10, NumberUtils.formatNumber(payWay.getPayAmt(), 1)));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getSaleEmpList())) {
            sb.append(STR_SPLIT).append("\n");
            line(sb, "销售人员                业绩比例");
            for (SaleEmp saleEmp : billPrint.getSaleEmpList()) {
                // The scale is printed as it is, with a percent sign appended, so a null scale
                // prints just "%".
                line(sb, right(22, saleEmp.getSellerName()) + left(10, CommonUtil.formatString(saleEmp.getScale()) + "%"));
            }
        }
        sb.append(STR_SPLIT).append("\n");
        line(sb, billPrint.getRemark());
        buildFooter(sb, billPrint);
        return sb.toString();
    }

    /**
     * 标准化打印
     */
    public static String buildStandardText(BillPrint billPrint) {
        // Unlike the other two receipts, this one has no footer. After the three lists it ends
        // with two newlines.
        StringBuilder sb = new StringBuilder();
        buildTitle(sb, billPrint.getCurShop());
        if (CommonUtil.isNotNull(billPrint.getTitle())) {
            line(sb, PrintUtil.getLeftSpaceForCenter(MAX_LEN, billPrint.getTitle()));
        }
        buildList(sb, billPrint.getTopList());
        buildList(sb, billPrint.getContentList());
        buildList(sb, billPrint.getOtherList());
        sb.append("\n\n");
        return sb.toString();
    }

    /**
     * 登录终端设备服务并打印文本
     */
    public static void deviceServiceLogin(Context context, String text) {
        // The finally block logs out on every path: after printing, after the early return on a
        // failed login, and after an exception, whose message is logged and shown to the user.
        try {
            if (!UmsDeviceService.login(context)) {
                UMSPayUtil.showMsg(context, "打印服务登录失败");
                return;
            }
            UmsDeviceService.printText(text);
        } catch (Exception e) {
            LogUtil.e(TAG, "打印异常:" + e.getMessage());
            UMSPayUtil.showMsg(context, "打印异常:" + e.getMessage());
        } finally {
            UmsDeviceService.logout();
        }
    }

    /**
     * Prints nothing when the shop or its name is missing, so the receipt then starts with the
     * first line of the bill.
     */
    private static void buildTitle(StringBuilder sb, Shop shop) {
        if (shop != null && CommonUtil.isNotNull(shop.getName())) {
            line(sb, PrintUtil.getLeftSpaceForCenter(MAX_LEN, shop.getName()));
        }
    }

    /**
     * Phone and address are printed only when a shop is set. The thank-you line falls back to a
     * fixed greeting when the bill's own text is blank, and two newlines close the text.
     */
    private static void buildFooter(StringBuilder sb, BillPrint billPrint) {
        Shop shop = billPrint.getCurShop();
        if (shop != null) {
            line(sb, shop.getPhone());
            line(sb, shop.getAddress());
        }
        line(sb, CommonUtil.isNotNull(billPrint.getPrintThanking()) ? billPrint.getPrintThanking() : "感谢您的光临！");
        line(sb, billPrint.getUserId());
        sb.append("\n\n");
    }

    /**
     * A null or empty list adds nothing, not even a separator. Otherwise each item prints as its
     * name, a space and its value, with a null value printed as empty. A blank line goes before
     * every "subTitle" item except the first.
     */
    private static void buildList(StringBuilder sb, List<StandardPrint> list) {
        if (CommonUtil.isEmpty(list)) {
            return;
        }
        sb.append(STR_SPLIT).append("\n");
        for (int i = 0; i < list.size(); i++) {
            StandardPrint item = list.get(i);
            if (i != 0 && "subTitle".equals(item.getType())) {
                sb.append("\n");
            }
            line(sb, item.getName() + " " + CommonUtil.formatString(item.getValue()));
        }
    }

    /** 空内容不打印 */
    private static void line(StringBuilder sb, String text) {
        // isNotNull trims the text, so whitespace-only text is dropped too.
        if (CommonUtil.isNotNull(text)) {
            sb.append(text).append("\n");
        }
    }

    /**
     * Both right and left turn null into an empty string and hand the padding to PrintUtil with
     * width len. right is used for the leading column, left for the trailing number columns.
     */
    private static String right(int len, Object value) {
        return PrintUtil.getRightSpaceStr(len, CommonUtil.formatString(value));
    }

    private static String left(int len, Object value) {
        return PrintUtil.getLeftSpaceStr(len, CommonUtil.formatString(value));
    }
}
