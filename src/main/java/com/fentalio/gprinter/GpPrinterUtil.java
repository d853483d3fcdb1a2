/*
 * Builds ESC/POS receipts for a GP thermal printer and sends them to one connected device. Each
 * public print method starts a fresh EscCommand, initializes the printer, writes a centered bold
 * title and subtitle, and switches to left alignment. It then appends a fixed sequence of text
 * lines, adds the pulse command and a four-line feed, and sends the resulting byte vector to the
 * DeviceConnFactoryManager at the caller's index. Column layouts rely on the two padding helpers,
 * and the fixed layouts add up to the 32-byte width of the separator line.
 */
package com.fentalio.gprinter;

import com.alibaba.fastjson.JSON;
import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.ComboNos;
import com.fentalio.bean.Course;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.PrintItem;
import com.fentalio.bean.PrintSub;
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
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * GP打印字符处理方法
 */
public class GpPrinterUtil {

    //以下为横线的格式
    public static String STR_SPLIT = "--------------------------------";

    /**
     * Used only as the log tag in printBillQt8.
     */
    private static final String TAG = GpPrinterUtil.class.getName();

    /**
     * Every printed line goes through here: the text is followed by a print-and-line-feed command,
     * so each call yields at least one line, and text holding "\n" adds extra blank lines.
     */
    public static void addText(EscCommand esc, String str) {
        esc.addText(str);
        esc.addPrintAndLineFeed();
    }

    public static void addSplitLine(EscCommand esc) {
        addText(esc, STR_SPLIT);
    }

    /**
     * 补齐成左占格字符串
     *
     * @param widthInByte 补齐宽度，为字节单位，例如，"姓名：王五"+"--"组成的打印宽度，为12个字节
     */
    private static String getLeftStr(int widthInByte, String txt) {
        // Null is mapped to an empty string so PrintUtil never receives null and a missing value
        // still takes up its full padded width.
        return PrintUtil.getLeftSpaceStr(widthInByte, txt == null ? "" : txt);
    }

    /**
     * 补齐成右占格字符串
     *
     * @param widthInByte 补齐宽度，为字节单位，例如，"姓名：王五"+"--"组成的打印宽度，为12个字节
     */
    private static String getRightStr(int widthInByte, String txt) {
        // Same null-to-empty mapping as getLeftStr; callers use this one only for the first column
        // of a row.
        return PrintUtil.getRightSpaceStr(widthInByte, txt == null ? "" : txt);
    }

    /**
     * 打印现金收款小单的方法
     *
     * @param print
     * @param index
     */
    public static void printCash(BillPrint print, int index) {
        //发送数据前初始化打印机。
        EscCommand esc = new EscCommand();
        // Initialization must come first so alignment and emphasis left over from an earlier job
        // do not carry into this receipt.
        esc.addInitializePrinter();
        //所需打印的数据，配置打印机的打印数据
        buildTitle(esc, print.getCurShop().getName());

        String subTitle = "收银小单";
        // The reprint count is added only when present, e.g. a print index of 2 gives the subtitle
        // "收银小单(第2次打印)".
        if (CommonUtil.isNotNull(print.getPrintIndex())) {
            subTitle += "(第" + print.getPrintIndex() + "次打印)";
        }
        buildSubTitle(esc, subTitle);

        //设置为左对齐。
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        String linkBillingId = print.getLinkBillingId();
        // The prepared creation-date text wins; only when it is empty is the update date formatted
        // as "yyyy-MM-dd HH:mm".
        String changeDate = CommonUtil.isNotNull(print.getCreatDateText()) ? print.getCreatDateText() : DateUtils.formatDate(print.getUpdateDate(), "yyyy-MM-dd HH:mm");

        addText(esc, "消费单号：" + linkBillingId);
        addText(esc, "消费日期：" + changeDate);
        if (CommonUtil.isNotNull(print.getUserTypeText())) {
            addText(esc, "客户类型：" + print.getUserTypeText());
        }
        // The whole member block is skipped unless there is a card with a card number; the
        // optional card fields inside are printed one by one, only when non-empty.
        if (print.getCard() != null && CommonUtil.isNotNull(print.getCard().getCardNo())) {
            addText(esc, "会员名称：" + print.getCard().getUserName());
            addText(esc, "消费卡号：" + print.getCard().getCardNo());
            if (CommonUtil.isNotNull(print.getCard().getPrintCardType())) {
                addText(esc, "会员卡类别：" + print.getCard().getPrintCardType());
            }
            if (CommonUtil.isNotNull(print.getCard().getPrintMobile())) {
                addText(esc, "会员手机：" + print.getCard().getPrintMobile());
            }
            //显示卡有效期
            if (CommonUtil.isNotNull(print.getCard().getPrintEffDate())) {
                addText(esc, "卡有效期：" + print.getCard().getPrintEffDate());
            }
            //会员备注
            if (CommonUtil.isNotNull(print.getCard().getPrintRemark())) {
                addText(esc, "会员备注：" + print.getCard().getPrintRemark());
            }
        }
        addSplitLine(esc);

        addText(esc, "消费明细");
        //显示名字   标准价 数量 折扣    金额
        addText(esc, "    标准价  数量  折扣      金额");
        addSplitLine(esc);
        if (!CommonUtil.isEmpty(print.getServiceInfos())) {
            for (ServiceInfo serviceInfo : print.getServiceInfos()) {
                //一定要加上换行
                addText(esc, serviceInfo.getProjectName());
                // Service row layout: a 4-space indent plus 8 price, 4 quantity, 6 discount and 10
                // amount bytes gives 32, so the row lines up with the header and the separator.
                StringBuilder sb = new StringBuilder("    ");
                sb.append(getRightStr(8, serviceInfo.getPrice()));
                sb.append(getLeftStr(4, serviceInfo.getQuantity()));
                sb.append(getLeftStr(6, serviceInfo.getDisText()));
                sb.append(getLeftStr(10, serviceInfo.getPriceText()));
                addText(esc, sb.toString());
            }
        }
        // Product rows use the same 4+8+4+6+10 layout as the service rows so both groups share one
        // header.
        if (!CommonUtil.isEmpty(print.getProductInfos())) {
            for (ProductInfo productInfo : print.getProductInfos()) {
                addText(esc, productInfo.getProductName());
                StringBuilder sb = new StringBuilder("    ");
                sb.append(getRightStr(8, productInfo.getPrice()));
                sb.append(getLeftStr(4, productInfo.getQuantity()));
                sb.append(getLeftStr(6, productInfo.getDisText()));
                sb.append(getLeftStr(10, productInfo.getPriceText()));
                addText(esc, sb.toString());
            }
        }
        // Each optional section below is framed by separator lines and a header, and is printed
        // only when its list is non-empty, so an empty list leaves no trace on the receipt.
        if (!CommonUtil.isEmpty(print.getCourseList())) {
            addSplitLine(esc);
            addText(esc, "抵扣               使用     剩余");
            addSplitLine(esc);
            for (Course course : print.getCourseList()) {
                StringBuilder sb = new StringBuilder();
                // Deduction rows: 14 name bytes plus two 9-byte columns make the 32-byte line.
                sb.append(getRightStr(14, course.getProjectName()));
                sb.append(getLeftStr(9, course.getQuantity()));
                sb.append(getLeftStr(9, CommonUtil.formatString(course.getRemainCnt())));
                addText(esc, sb.toString());
            }
        }
        //打印付款信息
        if (!CommonUtil.isEmpty(print.getPayList())) {
            addSplitLine(esc);
            addText(esc, "支付明细           消费     剩余");
            addSplitLine(esc);
            for (BillingPayWay pay : print.getPayList()) {
                StringBuilder sb = new StringBuilder();
                // Payment rows use the same 14+9+9 split as the deduction rows, showing the amount
                // paid and the amount left.
                sb.append(getRightStr(14, pay.getPayCodeName()));
                sb.append(getLeftStr(9, CommonUtil.formatString(pay.getPayAmt())));
                sb.append(getLeftStr(9, CommonUtil.formatString(pay.getRemainAmt())));
                addText(esc, sb.toString());
            }
        }
        //账户,课程，套餐余额
        if (!CommonUtil.isEmpty(print.getCardAccList())) {
            //打印账户余额
            addSplitLine(esc);
            addText(esc, "账户余额                    剩余");
            addSplitLine(esc);
            for (Account account : print.getCardAccList()) {
                StringBuilder sb = new StringBuilder();
                // A 22-byte name plus a 10-byte balance fills the 32-byte line; the balance is
                // formatted by NumberUtils with argument 1.
                sb.append(getRightStr(22, account.getName()));
                sb.append(getLeftStr(10, NumberUtils.formatNumber(account.getBalance(),1)));
                addText(esc, sb.toString());
            }
        }
        if (!CommonUtil.isEmpty(print.getCardCourseList())) {
            //打印余额
            addSplitLine(esc);
            addText(esc, "品项余额                    剩余");
            addSplitLine(esc);
            for (Course course : print.getCardCourseList()) {
                StringBuilder sb = new StringBuilder();
                sb.append(getRightStr(22, course.getProjectName()));
                // The remaining count gets the suffix "次"; a remaining amount, when present, goes
                // on its own line padded across the full 32 bytes.
                sb.append(getLeftStr(10, course.getRemainCnt() + "次"));
                addText(esc, sb.toString());
                if (CommonUtil.isNotNull(course.getRemainAmt())) {
                    addText(esc, getLeftStr(32, "￥" + course.getRemainAmt()));
                }
            }
        }
        if (!CommonUtil.isEmpty(print.getCardPackageList())) {
            //打印余额
            addSplitLine(esc);
            addText(esc, "套餐余额                    剩余");
            addSplitLine(esc);
            for (ComboNos comboNo : print.getCardPackageList()) {
                StringBuilder sb = new StringBuilder();
                // Package rows use the same 22+10 layout, with the Gte06f value followed by "次".
                sb.append(getRightStr(22, comboNo.getGda03c()));
                sb.append(getLeftStr(10, comboNo.getGte06f() + "次"));
                addText(esc, sb.toString());
            }
        }

        //结束
        addSplitLine(esc);
        // Remark, phone and address are passed through formatSunMiPrintString before printing; the
        // labels are always printed even when the values are empty.
        addText(esc, "备注：" + CommonUtil.formatSunMiPrintString(print.getSettleRemark()));
        addText(esc, "门店电话：" + CommonUtil.formatSunMiPrintString(print.getCurShop().getPhone()));
        addText(esc, "门店地址：" + CommonUtil.formatSunMiPrintString(print.getCurShop().getAddress()));
        // A custom thanks line replaces the default one only when it is non-empty.
        if (CommonUtil.isNotNull(print.getPrintThanking())) {
            //打印自定义“感谢您的光临！”
            addText(esc, print.getPrintThanking());
        } else {
            addText(esc, "感谢您的光临！");
        }
        addText(esc, "收银员：" + print.getUserId());
        addText(esc, "签字：");
        addText(esc, "\n");

        // Appends the library's pulse command for FOOT.F5 with both timing bytes at 255, then
        // feeds four lines so the last text is fed past the print head.
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 4);
        Vector<Byte> datas = esc.getCommand(); //发送数据

        // index selects one slot in the manager array and must be within its bounds; the whole job
        // is sent in one call.
        DeviceConnFactoryManager[] devices = DeviceConnFactoryManager.getDeviceConnFactoryManagers();
        devices[index].sendDataImmediately(datas);
    }

    /**
     * 打印办卡或充值小单的方法
     *
     * @param print
     * @param index
     */
    public static void printCardSell(BillPrint print, String flag, int index) {
        // flag picks the layout: "cardSell" uses the formatted creation time and the name "办卡",
        // and any other value falls to the top-up date text and "充值".
        String billDate = null;
        String billName = null;
        //如果是办卡
        if ("cardSell".equals(flag)) {
            billDate = DateUtils.formatDate(print.getCreateTime(), "yyyy-MM-dd HH:mm");
            billName = "办卡";
        } else {
            billDate = print.getDateText();
            billName = "充值";
        }
        //发送数据前初始化打印机。
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        //所需打印的数据，配置打印机的打印数据
        buildTitle(esc, print.getCurShop().getName());
        // The bill name from the flag is reused in the subtitle and the number and date labels, so
        // one method serves both receipt types.
        String subTitle = billName + "小单";
        if (CommonUtil.isNotNull(print.getPrintIndex())) {
            subTitle += "(第" + print.getPrintIndex() + "次打印)";
        }
        buildSubTitle(esc, subTitle);

        //设置为左对齐。
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        addText(esc, billName + "单号：" + print.getBillId());
        addText(esc, billName + "日期：" + billDate);
        addText(esc, "会员姓名：" + CommonUtil.formatSunMiPrintString(print.getUserName()));
        addText(esc, "会员卡号：" + CommonUtil.formatSunMiPrintString(print.getCardNo()));
        addText(esc, "会员类型：" + CommonUtil.formatSunMiPrintString(print.getCardTypeName()));
        //充值显示异动方式
        if ("cardTopup".equals(flag)) {
            String storeType = "存款";
            if (CommonUtil.isNotNull(print.getStoreTypeText())) {
                storeType = CommonUtil.formatSunMiPrintString(print.getStoreTypeText());
            }
            addText(esc, "异动方式：" + storeType);
        }
        addSplitLine(esc);

        addText(esc, "账户明细");
        if (!CommonUtil.isEmpty(print.getAccList())) {
            addSplitLine(esc);
            // Card-sale rows show name and balance as 22+10 bytes; top-up rows show name, amount
            // added and balance as 12+10+10. Both add up to 32.
            if ("cardSell".equals(flag)) {
                addText(esc, "账户名称                    余额");
            } else {
                addText(esc, "账户名称            异动    余额");
            }
            for (AccountEx accountex : print.getAccList()) {
                StringBuilder sb = new StringBuilder();
                if ("cardSell".equals(flag)) {
                    sb.append(getRightStr(22, CommonUtil.formatString(accountex.getName())));
                    sb.append(getLeftStr(10, CommonUtil.formatString(accountex.getBalance())));
                } else {
                    sb.append(getRightStr(12, CommonUtil.formatString(accountex.getName())));
                    sb.append(getLeftStr(10, CommonUtil.formatString(accountex.getAddAmt())));
                    sb.append(getLeftStr(10, CommonUtil.formatString(accountex.getBalance())));
                }
                addText(esc, sb.toString());
            }
        }

        //打印付款信息
        if (!CommonUtil.isEmpty(print.getPayDetails())) {
            addSplitLine(esc);
            // Payment detail rows use a 22-byte method name and a 10-byte amount; unlike printCash
            // there is no separator under this header.
            addText(esc, "支付明细                    金额");
            for (PayWay pay : print.getPayDetails()) {
                StringBuilder sb = new StringBuilder();
                sb.append(getRightStr(22, CommonUtil.formatString(pay.getPayWay())));
                sb.append(getLeftStr(10, NumberUtils.formatNumber(pay.getPayAmt(),1)));
                addText(esc, sb.toString());
            }
        }
        //销售人员
        if (!CommonUtil.isEmpty(print.getSaleEmpList())) {
            addSplitLine(esc);
            addText(esc, "销售人员                业绩比例");
            for (SaleEmp saleEmp : print.getSaleEmpList()) {
                StringBuilder sb = new StringBuilder();
                sb.append(getRightStr(22, CommonUtil.formatString(saleEmp.getSellerName())));
                // The seller's share is printed with a "%" suffix inside the 10-byte right column.
                sb.append(getLeftStr(10, CommonUtil.formatString(saleEmp.getScale()) + "%"));
                addText(esc, sb.toString());
            }
        }

        //结束
        addSplitLine(esc);
        addText(esc, "备注：" + CommonUtil.formatSunMiPrintString(print.getRemark()));
        addText(esc, "门店电话：" + CommonUtil.formatSunMiPrintString(print.getCurShop().getPhone()));
        addText(esc, "门店地址：" + CommonUtil.formatSunMiPrintString(print.getCurShop().getAddress()));

        if (CommonUtil.isNotNull(print.getPrintThanking())) {
            //打印自定义“感谢您的光临！”
            addText(esc, print.getPrintThanking());
        } else {
            addText(esc, "感谢您的光临！");
        }
        // The footer repeats the cashier, signature and pulse/feed sequence used by printCash.
        addText(esc, "收银员：" + print.getUserId());
        addText(esc, "签字：");
        addText(esc, "\n");
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 4);

        Vector<Byte> datas = esc.getCommand(); //发送数据
        DeviceConnFactoryManager[] devices = DeviceConnFactoryManager.getDeviceConnFactoryManagers();
        devices[index].sendDataImmediately(datas);
    }

    /**
     * 按标准格式列表打印小单的方法
     *
     * @param print
     */
    public static void printStandard(BillPrint print, int index) {
        //发送数据前初始化打印机。
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        //所需打印的数据，配置打印机的打印数据
        buildTitle(esc, print.getCurShop().getName());
        //副标题
        buildSubTitle(esc, print.getTitle());
        //设置为左对齐。
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // The three lists print in this fixed order; each one that is empty is skipped along with
        // its separator.
        buildListText(esc, print.getTopList());
        buildListText(esc, print.getContentList());
        buildListText(esc, print.getOtherList());

        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 4);

        Vector<Byte> datas = esc.getCommand(); //发送数据
        DeviceConnFactoryManager[] devices = DeviceConnFactoryManager.getDeviceConnFactoryManagers();
        devices[index].sendDataImmediately(datas);
    }

    /**
     * Builds a receipt from caller-prepared header items, sub-tables and footer items, with an
     * optional logo and signature image.
     */
    public static void printBillMr(BillPrint print, int index) throws Exception {
        //发送数据前初始化打印机。
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        // The logo is centered and followed by an extra line feed, so the title does not start on
        // the image's last line.
        if (print.getLogoBitmap() != null) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            esc.addRastBitImage(print.getLogoBitmap(), 192, 0);
            addText(esc, "\n");
        }
        //所需打印的数据，配置打印机的打印数据
        buildTitle(esc, print.getTitle());
        buildSubTitle(esc, print.getSubTitle());

        //设置为左对齐。
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        addSplitLine(esc);

        if (!CommonUtil.isEmpty(print.getHeaderList())) {
            for (PrintItem item : print.getHeaderList()) {
                // Header items of type "line" become separators; any other item prints as
                // "text1：text2".
                if ("line".equals(item.getType())) {
                    addSplitLine(esc);
                } else {
                    addText(esc, item.getText1() + "：" + item.getText2());
                }
            }
        }
        if (!CommonUtil.isEmpty(print.getSubList())) {
            for (PrintSub sub : print.getSubList()) {
                addSplitLine(esc);
                buildLeftTitle(esc, sub.getSubTitle());
                if (!CommonUtil.isEmpty(sub.getList())) {
                    StringBuilder sb = new StringBuilder();
                    for (PrintItem item : sub.getList()) {
                        //显示下款项目名称
                        if (CommonUtil.isNotNull(item.getText0())) {
                            addText(esc, item.getText0());
                        }
                        // The builder is reused across rows and cleared before each one, so text
                        // from the row before cannot leak in.
                        sb.setLength(0);
                        // rowNum selects the column split: 4 gives 8+8+8+8, 3 gives 16+8+8 and 2
                        // gives 22+10, each 32 bytes. Any other value leaves the builder empty and
                        // prints a blank line.
                        if (sub.getRowNum() == 4) {
                            sb.append(getRightStr(8, item.getText1()));
                            sb.append(getLeftStr(8, item.getText2()));
                            sb.append(getLeftStr(8, item.getText3()));
                            sb.append(getLeftStr(8, item.getText4()));
                        } else if (sub.getRowNum() == 3) {
                            sb.append(getRightStr(16, item.getText1()));
                            sb.append(getLeftStr(8, item.getText2()));
                            sb.append(getLeftStr(8, item.getText3()));
                        } else if (sub.getRowNum() == 2) {
                            sb.append(getRightStr(22, item.getText1()));
                            sb.append(getLeftStr(10, item.getText2()));
                        }
                        addText(esc, sb.toString());
                    }
                }
            }
        }

        addSplitLine(esc);
        if (!CommonUtil.isEmpty(print.getFooterList())) {
            for (PrintItem item : print.getFooterList()) {
                addText(esc, item.getText1() + "：" + item.getText2());
            }
        }
        addText(esc, "客户签名：");
        // A signature image is printed centered and alignment goes back to left for the tips; with
        // no image, blank lines leave room to sign by hand.
        if (print.getSignBitmap() != null) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            esc.addRastBitImage(print.getSignBitmap(), 192, 0);
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            addText(esc, "\n");
        } else {
            addText(esc, "\n\n");
        }
        if (CommonUtil.isNotNull(print.getTips())) {
            addText(esc, "温馨提示：" + print.getTips());
        }
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 4);

        Vector<Byte> datas = esc.getCommand(); //发送数据
        DeviceConnFactoryManager[] devices = DeviceConnFactoryManager.getDeviceConnFactoryManagers();
        devices[index].sendDataImmediately(datas);
    }


    /**
     * 打印智慧前台8通用打印
     *
     * @param print
     * @param index
     * @throws Exception
     */
    public static void printBillQt8(BillPrint8 print, int index) throws Exception {
        // Logs the whole print object as JSON before building, at error level.
        LogUtil.e(TAG, "智慧前台8通用打印" + JSON.toJSONString(print));
        //发送数据前初始化打印机。
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        //所需打印的数据，配置打印机的打印数据
        buildTitle(esc, print.getShopName());
        //打印logo
        if (print.getLogoBitmap() != null) {
            // The logo is printed between the shop name and the print title, and stays centered
            // because buildTitle has already set centered alignment.
            esc.addRastBitImage(print.getLogoBitmap(), 192, 0);
        }
        buildTitle(esc, print.getPrintTitle());

        //设置为左对齐。
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        addSplitLine(esc);
        if (!CommonUtil.isEmpty(print.getHeaderList())) {
            for (String text : print.getHeaderList()) {
                addText(esc, text);
            }
            addSplitLine(esc);
        }

        // Total printable width in bytes used to share out the columns; it matches the separator
        // length.
        int widthInByte = 32;
        if (!CommonUtil.isEmpty(print.getContentList())) {
            StringBuffer sb = new StringBuffer();
            for (BillPrint8GroupItem item : print.getContentList()) {
                sb.setLength(0);
                if (CommonUtil.isNotNull(item.getTitle())) {
                    //打印大单标题
                    buildLeftTitle(esc, item.getTitle());
                }
                //各列比例总和
                BigDecimal totalFlex = BigDecimal.ZERO;
                if (item.getKeys() != null) {
                    for (BillPrint8Key key : item.getKeys()) {
                        if (CommonUtil.isNotNull(key.getFlex())) {
                            totalFlex = totalFlex.add(new BigDecimal(key.getFlex()));
                        } else {
                            key.setFlex("1");//默认是1
                            totalFlex = totalFlex.add(BigDecimal.ONE);
                        }
                    }
                }
                //打印标题
                if (!CommonUtil.isEmpty(item.getKeys())) {
                    int columnIndex = 0;
                    int columnCount = item.getKeys().size();
                    int[] columnWidth = new int[columnCount];
                    int totalWidth = 0;
                    for (BillPrint8Key key : item.getKeys()) {
                        // Every column but the last gets flex/total rounded to 3 decimals, times
                        // 32, rounded to a whole number. The last column takes what is left. For
                        // three flex-1 keys: 0.333*32=10.656, so 11 and 11, leaving 10 for the
                        // last.
                        if (columnIndex == columnCount - 1) {
                            //最后面用总宽减前面宽计算
                            int width = widthInByte - totalWidth;
                            columnWidth[columnIndex] = width;
                        } else {
                            //当前项目的宽
                            int width = new BigDecimal(key.getFlex()).divide(totalFlex, 3, BigDecimal.ROUND_HALF_UP)
                                    .multiply(BigDecimal.valueOf(widthInByte)).setScale(0, BigDecimal.ROUND_HALF_UP)
                                    .intValue();
                            columnWidth[columnIndex] = width;
                            totalWidth += width;
                        }
                        //第一项要加右占格
                        if (columnIndex == 0) {
                            //第一项
                            sb.append(getRightStr(columnWidth[columnIndex], CommonUtil.formatString(key.getLabel())));
                        } else {
                            sb.append(getLeftStr(columnWidth[columnIndex], CommonUtil.formatString(key.getLabel())));
                        }
                        columnIndex++;
                    }
                    // The row of labels is printed in bold as the group's header line.
                    buildLeftTitle(esc, sb.toString());
                    //设置为左对齐。
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                    //设置内容
                    for (Map<String, String> valueMap : item.getList()) {
                        sb.setLength(0);
                        // The optional "nameText" entry is printed on its own line above the row.
                        // The other cells are looked up by each key's key, in key order.
                        String nameText = valueMap.get("nameText");
                        //需要把名称换行打印
                        if (CommonUtil.isNotNull(nameText)) {
                            addText(esc, nameText);
                        }
                        int valueIndex = 0;
                        //打印具体内容
                        for (BillPrint8Key key : item.getKeys()) {
                            if (valueIndex == 0) {
                                //第一项
                                sb.append(getRightStr(columnWidth[valueIndex],
                                        CommonUtil.formatString(valueMap.get(key.getKey()))));
                            } else {
                                sb.append(getLeftStr(columnWidth[valueIndex],
                                        CommonUtil.formatString(valueMap.get(key.getKey()))));
                            }
                            valueIndex++;
                        }
                        addText(esc, sb.toString());
                    }
                }
                // A separator closes every group, including groups with no keys.
                addSplitLine(esc);
            }
        }
        if (!CommonUtil.isEmpty(print.getFooterList())) {
            for (String text : print.getFooterList()) {
                addText(esc, text);
            }
        }
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 4);

        Vector<Byte> datas = esc.getCommand(); //发送数据
        DeviceConnFactoryManager[] devices = DeviceConnFactoryManager.getDeviceConnFactoryManagers();
        devices[index].sendDataImmediately(datas);
    }

    /**
     * Leaves the command in centered alignment, so subtitles and images that follow are centered
     * until a caller sets left alignment.
     */
    private static void buildTitle(EscCommand esc, String txt) {
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        addText(esc, txt);
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
    }

    /**
     * The extra line feed after the text leaves a blank line under the subtitle; alignment is
     * inherited from the caller, usually centered after buildTitle.
     */
    private static void buildSubTitle(EscCommand esc, String txt) {
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        addText(esc, txt);
        esc.addPrintAndLineFeed();
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
    }

    /**
     * Only switches bold on and off around one line; alignment is left as the caller set it.
     */
    private static void buildLeftTitle(EscCommand esc, String txt) {
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        addText(esc, txt);
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
    }

    /**
     * 从上面取出list并打印
     *
     * @param esc
     * @param list
     */
    private static void buildListText(EscCommand esc, List<StandardPrint> list) {
        // An empty list prints nothing at all; otherwise a separator comes first.
        if (!CommonUtil.isEmpty(list)) {
            addSplitLine(esc);
            int i = 0;
            for (StandardPrint print : list) {
                // Every "subTitle" entry except the first in the list gets a blank line before it,
                // to set it apart from the entries above. Each entry prints as name, a space, then
                // the formatted value.
                if (i != 0 && "subTitle".equals(print.getType())) {
                    addText(esc, " ");
                }
                addText(esc, print.getName() + " " + CommonUtil.formatString(print.getValue()));
                i++;
            }
        }
    }
}
