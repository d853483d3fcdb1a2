package com.fentalio.dqt.activity;

import android.app.ActivityManager;
import android.media.MediaPlayer;
import android.os.RemoteException;
import androidx.appcompat.app.AppCompatActivity;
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
import com.fentalio.dialog.DialogSignature;
import com.fentalio.dqt.callback.CalendarListener;
import com.fentalio.gprinter.GpPrinterUtil;
import com.fentalio.hprtprinter.HprtPrinterUtil;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.pos.UMSPayUtil;
import com.fentalio.pos.UMSPrintUtils;
import com.fentalio.sunmi.SunMiPrinterUtil;
import com.fentalio.sunmi.T2PrinterUtil;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.NumberUtils;
import com.fentalio.utils.ZiCoxPrinter;
import com.fentalio.widget.LJWebView;
import com.sunmi.payment.PaymentService;
import java.util.Iterator;
import java.util.List;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener, DialogSignature.DialogSignatureInterface, UMSPayInterface, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarListener {

    ActivityManager.MemoryInfo info;

    /**
     * Printer flags are checked in a fixed order in printCash. printerId is used only on the Gp
     * path.
     */
    private boolean isGpPrinterConnected = false;
    private boolean isHprtConnected = false;
    private boolean isSunMiNt210 = false;
    private boolean isT2 = false;
    private int printerId;

    private IWoyouService woyouService;
    ICallback callback;

    /**
     * These two fields give the QR error level and module size used for the payment code on the
     * cash slip.
     */
    private int error_level;
    private int print_size;

    /**
     * 售卡小单
     */
    private void printCardSellT2(BillPrint billPrint, String type) {
        try {
            // In the Sunmi printer service, alignment 0 is left, 1 is centre and 2 is right. The
            // same codes are used in the column alignment arrays.
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(fontSizeTitle, null);

            String title;
            String timeText;
            // Any type other than "cardSell" gets the top-up title and date source. The
            // change-type line below is printed only for exactly "cardTopup", and the table uses
            // three columns for every non-"cardSell" type.
            if ("cardSell".equals(type)) {
                title = "办卡";
                timeText = DateUtils.formatDate(billPrint.getCreateTime(), "yyyy-MM-dd HH:mm");
            } else {
                title = "充值";
                timeText = billPrint.getDateText();
            }

            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());

            if (billPrint.getLogoBitmap() != null) {
                // The logo is printed only when a bitmap is set. These calls pass the shared
                // callback, while the style calls pass null.
                woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, callback);
                woyouService.lineWrap(1, callback);
            }

            // The reprint count is shown only when a print index is present.
            if (CommonUtil.isNotNull(billPrint.getPrintIndex())) {
                printText(title + "小单(第" + billPrint.getPrintIndex() + "次打印)");
            } else {
                printText(title + "小单");
            }
            setBoldOn(false);

            setLineHeight(0);
            woyouService.lineWrap(1, null);
            printSplit();

            woyouService.setFontSize(fontSizeNormal, null);
            woyouService.setAlignment(0, null);

            printText(title + "单号：" + billPrint.getBillId());
            printText(title + "日期：" + timeText);
            printText("会员姓名：" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
            printText("会员卡号：" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));
            printText("会员类型：" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));
            if ("cardTopup".equals(type)) {
                String storeType ;
                // Falls back to "存款" when no store-type text is given.
                if (CommonUtil.isNull(billPrint.getStoreTypeText())) {
                    storeType = "存款";
                } else {
                    storeType = CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText());
                }

                printText("异动方式：" + storeType);
            }

            printSplit();
            setBoldOn(true);
            printText("账户明细");
            setBoldOn(false);
            // Resets the printer's style state set above (size, alignment, bold). Anything the
            // tables below rely on has to be set again after this call.
            woyouService.printerInit(null);

            if (!CommonUtil.isEmpty(billPrint.getAccList())) {
                printSplit();
                setLineHeight(0);

                int[] columnsWidth ;
                int[] columnsAlign ;
                String[] columnsText;

                // A card sale shows only name and balance. Other types add a change-amount column,
                // so the header and rows must use the same column set.
                if ("cardSell".equals(type)) {
                    columnsText = new String[] {"账户名称", "余额"};
                    // Widths in every table add up to 36 characters: 26+10, 16+10+10, 14+6+6+10
                    // and 18+9+9. Keep that total when adding or resizing a column so rows stay
                    // aligned.
                    columnsWidth = new int[]{26, 10};
                    columnsAlign = new int[]{0, 2};
                } else {
                    columnsText = new String[] {"账户名称", "异动", "余额"};
                    columnsWidth = new int[]{16, 10, 10};
                    columnsAlign = new int[]{0, 2, 2};
                }
                printColumnsString(columnsText, columnsWidth, columnsAlign);

                int i = 0;
                String[] columnsDesText;
                for (AccountEx account : billPrint.getAccList()) { /// 账户余额
                    // The first row after the header gets a line height of 32 and later rows 30.
                    // The header itself is printed at line height 0, so only the first data row is
                    // spaced differently.
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);

                    }
                    i++;

                    if ("cardSell".equals(type)) {
                        columnsDesText = new String[] {
                                CommonUtil.formatSunMiPrintString(account.getName()), account.getBalance()
                        };
                    } else {
                        columnsDesText = new String[] {
                                CommonUtil.formatSunMiPrintString(account.getName()), account.getAddAmt(), account.getBalance()
                        };
                    }

                    printColumnsString(columnsDesText, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
                printSplit();
                setLineHeight(0);

                // The payment list always uses two columns, name and amount, whatever the slip
                // type.
                int[] columnsWidth = {26, 10};
                int[] columnsAlign = {0, 2};
                printColumnsString(new String[] {"支付明细", "金额"}, columnsWidth, columnsAlign);

                int i = 0;
                for (PayWay payWay : billPrint.getPayDetails()) { /// 支付明细
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;

                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(payWay.getPayWay()), NumberUtils.formatNumber(payWay.getPayAmt(), 1)
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getSaleEmpList())) {
                printSplit();
                setLineHeight(0);

                int[] columnsWidth = {26, 10};
                int[] columnsAlign = {0, 2};
                printColumnsString(new String[] {"销售人员", "业绩比例"}, columnsWidth, columnsAlign);

                int i = 0;
                for (SaleEmp saleEmp : billPrint.getSaleEmpList()) { /// 销售人员
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;

                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(saleEmp.getSellerName()), CommonUtil.formatSunMiPrintString(saleEmp.getScale()) + "%"
                    }, columnsWidth, columnsAlign);
                }
            }

            printSplit();
            setLineHeight(31);
            printText("备注：" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));
            printText("门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
            printText("门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));

            // Shop-specific thanks text replaces the default line when present.
            if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
                printText(billPrint.getPrintThanking());
            } else {
                printText("感谢您的光临！");
            }

            printText("收银员：" + billPrint.getUserId());
            // The extra newline leaves room below the signature line before the cut.
            printText("签字：");
            printText("\n");

            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    /**
     * 标准单打印
     */
    private void printStandardT2(BillPrint billPrint) {
        try {
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(fontSizeTitle, null);

            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());

            if (billPrint.getLogoBitmap() != null) {
                woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, callback);
                woyouService.lineWrap(1, callback);
            }

            printText(billPrint.getTitle());
            setBoldOn(false);

            setLineHeight(0);
            woyouService.lineWrap(1, null);

            woyouService.setFontSize(fontSizeNormal, null);
            setLineHeight(26);

            woyouService.setAlignment(0, null);
            printStandardList(billPrint.getTopList());
            printStandardList(billPrint.getContentList());
            printStandardList(billPrint.getOtherList());
            // Feeds four blank lines before cutting.
            woyouService.lineWrap(4, null);
            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    private void printStandardList(List<StandardPrint> list) {
        // This catches its own RemoteException, so a failure in one list shows the message and
        // printStandardT2 still goes on to the next list and the cut.
        try {
            if (!CommonUtil.isEmpty(list)) {
                printSplit();

                int i = 0;
                for (StandardPrint print : list) {
                    // A blank line separates sub-titles from the entries before them. It is
                    // skipped for the first entry so no gap follows the split line.
                    if (i != 0 && "subTitle".equals(print.getType())) {
                        woyouService.lineWrap(1, null);
                    }
                    printText(print.getName() + " " + CommonUtil.formatString(print.getValue()));
                    i++;
                }
            }
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    /**
     * 收款小单
     */
    private void printCash(BillPrint billPrint, String type) {
        // The first matching printer wins, checked in this order. If several flags are true, only
        // the earliest one is used. With none set, the slip goes to the Bluetooth device list with
        // the "cash" type.
        if (UMSPayUtil.isUMS(this)) {
            printCashUMS(billPrint);
        } else if (isGpPrinterConnected) {
            GpPrinterUtil.printCash(billPrint, printerId);
        } else if (isHprtConnected) {
            HprtPrinterUtil.printCash(billPrint);
        } else if (isSunMiNt210) {
            SunMiPrinterUtil.printCash(billPrint);
        } else if (isT2) {
            printCashT2(billPrint, type);
        } else {
            ZiCoxPrinter.listBluetoothDevice(this, billPrint, "cash");
        }
    }

    /**
     * 收款小单 UMS
     */
    private void printCashUMS(BillPrint billPrint) {
        String printText = UMSPrintUtils.buildCashText(billPrint);
        UMSPrintUtils.deviceServiceLogin(this, printText);
    }

    /**
     * These two font sizes are used for the title block and for the body text of every T2 slip.
     */
    private int fontSizeTitle; //标题字体大小
    private int fontSizeNormal; //普通字体大小

    /**
     * 收款小单 T2
     */
    private void printCashT2(BillPrint billPrint, String type) {
        try {
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(fontSizeTitle, null);

            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());

            if (billPrint.getLogoBitmap() != null) {
                woyouService.printBitmapCustom(billPrint.getLogoBitmap(), 2, callback);
                woyouService.lineWrap(1, callback);
            }

            // A "cashPayCode" slip is titled as a pre-settlement bill and never shows a reprint
            // index.
            if ("cashPayCode".equals(type)) {
                printText("预结单");
            } else {
                if (CommonUtil.isNotNull(billPrint.getPrintIndex())) {
                    printText("收银小单(第" + billPrint.getPrintIndex() + "次打印)");
                } else {
                    printText("收银小单");
                }
            }
            setBoldOn(false);

            setLineHeight(0);
            printSplit();

            woyouService.setFontSize(fontSizeNormal, null);
            woyouService.setAlignment(0, null);

            String billNo = billPrint.getLinkBillingId();
            String spendTime;
            // Pre-generated bills carry their own date text. Otherwise the update date is
            // formatted to minutes.
            if (CommonUtil.isNotNull(billPrint.getCreatDateText())) { //预生成单
                spendTime = billPrint.getCreatDateText();
            } else {
                spendTime = DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");
            }
            printText("消费单号：" + billNo);
            printText("消费日期：" + spendTime);
            if (CommonUtil.isNotNull(billPrint.getUserTypeText())) {
                printText("客户类型：" + billPrint.getUserTypeText());
            }

            // The member block is printed only when a card with a non-null card number is present.
            // The optional fields inside are skipped one by one when empty.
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

            printSplit();
            setBoldOn(true);
            printText("消费明细");

            int[] columnsWidth = {14, 6, 6, 10};
            int[] columnsAlign = {0, 2, 2, 2};
            // The four leading spaces match the "    " prefix added to each price below. This
            // keeps the price column lined up under the header while the item name sits on its own
            // line above.
            printColumnsString(new String[] {"    标准价", "数量", "折扣", "金额"}, columnsWidth, columnsAlign);
            setBoldOn(false);

            woyouService.printerInit(null);
            printSplit();

            if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) { //服务
                columnsWidth = new int[] {14, 6, 6, 10};
                columnsAlign = new int[] {0, 2, 2, 2};
                for (ServiceInfo info : billPrint.getServiceInfos()) {
                    setLineHeight(32);
                    printText(info.getProjectName());
                    setLineHeight(30);
                    printColumnsString(new String[] {
                            "    " + CommonUtil.formatSunMiPrintString(info.getPrice()),
                            CommonUtil.formatSunMiPrintString(info.getQuantity()), CommonUtil.formatSunMiPrintString(info.getDisText()),
                            CommonUtil.formatSunMiPrintString(info.getPriceText())
                    }, columnsWidth, columnsAlign);
                }
            }
            if (!CommonUtil.isEmpty(billPrint.getProductInfos())) { //产品
                columnsWidth = new int[] {14, 6, 6, 10};
                columnsAlign = new int[] {0, 2, 2, 2};
                for (ProductInfo info : billPrint.getProductInfos()) {
                    setLineHeight(32);
                    printText(info.getProductName());
                    setLineHeight(30);
                    printColumnsString(new String[] {
                            "    " + CommonUtil.formatSunMiPrintString(info.getPrice()),
                            CommonUtil.formatSunMiPrintString(info.getQuantity()), CommonUtil.formatSunMiPrintString(info.getDisText()),
                            CommonUtil.formatSunMiPrintString(info.getPriceText())
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCourseList())) { /// 课次，疗程
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {18, 9, 9};
                columnsAlign = new int[] {0, 2, 2};
                printColumnsString(new String[] {"抵扣", "使用", "剩余"}, columnsWidth, columnsAlign);

                int i = 0;
                for (Course course : billPrint.getCourseList()) {
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;
                    printColumnsString(new String[]{
                            CommonUtil.formatSunMiPrintString(course.getProjectName()), CommonUtil.formatSunMiPrintString(course.getQuantity()), CommonUtil.formatSunMiPrintString(course.getRemainCnt())
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getPayList())) { /// 支付列表
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {18, 9, 9};
                columnsAlign = new int[] {0, 2, 2};
                printColumnsString(new String[] {"支付明细", "消费", "剩余"}, columnsWidth, columnsAlign);

                int i = 0;
                for (BillingPayWay payWay : billPrint.getPayList()) {
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;
                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(payWay.getPayCodeName()), CommonUtil.formatSunMiPrintString(payWay.getPayAmt()), CommonUtil.formatSunMiPrintString(payWay.getRemainAmt())
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCardAccList())) { //账户信息
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {26, 10};
                columnsAlign = new int[] {0, 2};
                printColumnsString(new String[] {"账户余额", "剩余"}, columnsWidth, columnsAlign);

                int i = 0;
                for (Account account : billPrint.getCardAccList()) {
                    if (i == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    i++;
                    printColumnsString(new String[] {
                            CommonUtil.formatSunMiPrintString(account.getName()), NumberUtils.formatNumber(account.getBalance(), 1)
                    }, columnsWidth, columnsAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) { /// 品项课次
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {26, 10};
                columnsAlign = new int[] {0, 2};
                printColumnsString(new String[] {"品项余额", "剩余"}, columnsWidth, columnsAlign);

                // Every row here uses line height 32. The remaining amount, when present, follows
                // on its own line at 30.
                for (Course course : billPrint.getCardCourseList()) {
                    setLineHeight(32);
                    printColumnsString(new String[]{CommonUtil.formatSunMiPrintString(course.getProjectName()), course.getRemainCnt() + "次"}, columnsWidth, columnsAlign);

                    if (CommonUtil.isNotNull(course.getRemainAmt())) {
                        setLineHeight(30);
                        // A single right-aligned column 36 wide spans the whole line. This puts
                        // the remaining amount at the right edge, under the count printed in the
                        // row above.
                        printColumnsString(new String[]{"￥" + course.getRemainAmt()}, new int[]{36}, new int[]{2});
                    }
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getCardPackageList())) { /// 品项套餐
                printSplit();
                setLineHeight(0);

                columnsWidth = new int[] {26, 10};
                columnsAlign = new int[] {0, 2};
                printColumnsString(new String[] {"套餐余额", "剩余"}, columnsWidth, columnsAlign);

                for (ComboNos combo : billPrint.getCardPackageList()) {
                    setLineHeight(32);
                    printColumnsString(new String[]{CommonUtil.formatSunMiPrintString(combo.getGda03c()), combo.getGte06f() + "次"}, columnsWidth, columnsAlign);
                }
            }

            // The QR code is printed centred, then alignment returns to left so the footer lines
            // stay left-aligned. Size and error level come from print_size and error_level.
            if (CommonUtil.isNotNull(billPrint.getPayCodeUrl())) { /// 支付二维码
                woyouService.setAlignment(1, null);
                printSplit();
                woyouService.printQRCode(billPrint.getPayCodeUrl(), print_size, error_level, null);
                woyouService.setAlignment(0, null);
            }

            printSplit();
            setLineHeight(31);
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
            // Feeds one line after the signature prompt before the cut.
            woyouService.lineWrap(1, null);

            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("打印服务异常");
            e.printStackTrace();
        }
    }

    /**
     * These helpers only forward to T2PrinterUtil with the bound service. They throw
     * RemoteException so callers can stop the whole slip in one catch.
     */
    private void printText(String content) throws RemoteException {
        T2PrinterUtil.printText(content, woyouService);
    }

    private void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign) throws RemoteException {
        T2PrinterUtil.printColumnsString(colsTextArr, colsWidthArr, colsAlign, woyouService);
    }

    private void setLineHeight(int value) throws RemoteException {
        T2PrinterUtil.setLineHeight(value, woyouService);
    }

    private void setBoldOn(boolean isBool) throws RemoteException {
        T2PrinterUtil.setBoldOn(isBool, woyouService);
    }

    private void printSplit() throws RemoteException {
        T2PrinterUtil.printSplit(woyouService);
    }

    //调用收款
    public void callPayment(final String type){
        PaymentService.getInstance().callPayment(type, new PaymentService.PaymentCallback() {
            @Override
            public void callSuccess() {
            }

            @Override
            public void callFail() {
                // On failure the payment service is initialised again with the application context
                // before the user is told to retry. The success callback does nothing here.
                PaymentService.getInstance().init(getApplication());
                showMsg("调用收银台失败，请重试");
            }
        });
    }
}
