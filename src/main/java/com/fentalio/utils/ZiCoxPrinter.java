/*
 * Prints receipts on a Bluetooth printer through the zpSDK zpBluetoothPrinter class.
 * listBluetoothDevice picks a bonded imaging-class device: it does so directly when only one
 * exists and through DialogSelectDevice when there are several. It then hands the address to
 * doPrint for BillPrint data or to printBillQt8 for BillPrint8 data. Each template connects, sums
 * its page height row by row, calls pageSetup with that height, then draws from top to bottom
 * while passing a running top coordinate through the draw helpers, and finishes with print and
 * disconnect. Columns are padded by GBK byte width, so a Chinese character takes two of the 32
 * positions a separator line spans.
 */
package com.fentalio.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.ComboNos;
import com.fentalio.bean.Course;
import com.fentalio.bean.Device;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.PrintItem;
import com.fentalio.bean.PrintSub;
import com.fentalio.bean.ProductInfo;
import com.fentalio.bean.SaleEmp;
import com.fentalio.bean.ServiceInfo;
import com.fentalio.bean.StandardPrint;
import com.fentalio.dialog.DialogSelectDevice;
import com.fentalio.dqt.R;
import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.qt8.BillPrint8;
import com.fentalio.qt8.BillPrint8GroupItem;
import com.fentalio.qt8.BillPrint8Key;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zpSDK.zpSDK.zpBluetoothPrinter;

public class ZiCoxPrinter {

    /**
     * Set again by each listBluetoothDevice call from BluetoothAdapter.getDefaultAdapter(). Both
     * overloads share it, and nothing else in this class reads it.
     */
    public static  BluetoothAdapter myBluetoothAdapter;

    //开始打印(列出蓝牙设备列表)
    public static boolean listBluetoothDevice(final MainActivity context, final BillPrint print, final String type) {
        // Filled only from bonded devices of the imaging major class. It is final because the
        // dialog Runnable below captures it.
        final List<Device> pairedDeviceList = new ArrayList<Device>();
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (myBluetoothAdapter == null) {
            context.showMsg(context.getString(R.string.no_bluetooth_adapter_found));
            return false;
        }
        if (!myBluetoothAdapter.isEnabled()) {
            context.showMsg(context.getString(R.string.please_enable_bluetooth_and_try_again));
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableBtIntent, 2); //打开蓝牙适配器
            return false;
        }

        //获取已配对的蓝牙设备列表
        Set<BluetoothDevice> pairedDevices = myBluetoothAdapter.getBondedDevices();
        // An empty bonded set ends here with its own message and a false result. This is separate
        // from the case where devices are bonded but none of them is a printer.
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                BluetoothClass pairedDevicesClass = device.getBluetoothClass();
                int majorDeviceClass = pairedDevicesClass.getMajorDeviceClass();
                // Only the major class is compared, so every bonded imaging device is offered
                // whatever its minor class.
                if (BluetoothClass.Device.Major.IMAGING == majorDeviceClass) {
                    Device printDev = new Device();
                    printDev.setName(device.getName());
                    printDev.setAddress(device.getAddress());
                    // The stored type is the major class number written as a decimal string.
                    printDev.setType(majorDeviceClass + "");
                    pairedDeviceList.add(printDev);
                }
            }
        } else {
            context.showMsg(context.getString(R.string.no_bluetooth_devices));
            return false;
        }
        // Reached when devices are bonded but none is imaging; a message is shown and the method
        // still returns true.
        if (pairedDeviceList.size() <= 0) { //未发现有可用的蓝牙设备
            context.showMsg(context.getString(R.string.no_bluetooth_printers));
        } else {
            if (pairedDeviceList.size() == 1) { //如果只有一台打印机，则直接打印，无需弹出选择窗口
                doPrint(context, print, type, pairedDeviceList.get(0).getAddress());
            } else {
                // Printing runs on a worker thread, where no dialog can be made: the list is shown
                // on the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog hands the print data and type back to its callback, so a
                        // chosen address goes through the same doPrint dispatch as the
                        // single-printer path.
                        DialogSelectDevice selectDevice = new DialogSelectDevice(context, pairedDeviceList, print, type, new DialogSelectDevice.OnDeviceSelectListener() {
                            @Override
                            public void onDeviceSelected(BillPrint print, String type, String address) {
                                doPrint(context, print, type, address);
                            }
                        });
                        selectDevice.show();
                    }
                });
            }
        }
        return true;
    }

    //开始打印(列出蓝牙设备列表)
    public static boolean listBluetoothDevice(final MainActivity context, final BillPrint8 print, final String type) {
        // Logs the header list as JSON; print must not be null here, because getHeaderList is
        // called before any check.
        LogUtil.i("listBluetoothDevice start ++++++++++++++++++" + JSON.toJSONString(print.getHeaderList()));
        final List<Device> pairedDeviceList = new ArrayList<Device>();
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (myBluetoothAdapter == null) {
            context.showMsg(context.getString(R.string.no_bluetooth_adapter_found));
            return false;
        }
        if (!myBluetoothAdapter.isEnabled()) {
            context.showMsg(context.getString(R.string.please_enable_bluetooth_and_try_again));
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableBtIntent, 2); //打开蓝牙适配器
            return false;
        }

        //获取已配对的蓝牙设备列表
        Set<BluetoothDevice> pairedDevices = myBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                BluetoothClass pairedDevicesClass = device.getBluetoothClass();
                int majorDeviceClass = pairedDevicesClass.getMajorDeviceClass();
                if (BluetoothClass.Device.Major.IMAGING == majorDeviceClass) {
                    Device printDev = new Device();
                    printDev.setName(device.getName());
                    printDev.setAddress(device.getAddress());
                    printDev.setType(majorDeviceClass + "");
                    pairedDeviceList.add(printDev);
                }
            }
        } else {
            context.showMsg(context.getString(R.string.no_bluetooth_devices));
            return false;
        }
        if (pairedDeviceList.size() <= 0) { //未发现有可用的蓝牙设备
            context.showMsg(context.getString(R.string.no_bluetooth_printers));
        } else {
            if (pairedDeviceList.size() == 1) { //如果只有一台打印机，则直接打印，无需弹出选择窗口
                printBillQt8(context, pairedDeviceList.get(0).getAddress(), print);
            } else {
                // Printing runs on a worker thread, where no dialog can be made: the list is shown
                // on the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the OnDeviceSelectListener8 callback, whose print parameter is a
                        // BillPrint8, so the chosen device prints with the group template.
                        DialogSelectDevice selectDevice = new DialogSelectDevice(context, pairedDeviceList, print, type, new DialogSelectDevice.OnDeviceSelectListener8() {
                            @Override
                            public void onDeviceSelected(BillPrint8 print, String type, String address) {
                                printBillQt8(context, address, print);
                            }
                        });
                        selectDevice.show();
                    }
                });
            }
        }
        return true;
    }

    /**
     * 开始打印
     * @param context
     * @param print
     * @param type
     * @param address 打印机address
     */
    public static void doPrint(MainActivity context, BillPrint print, String type, String address) {
        if("cash".equals(type)){
            printCash(context, address, print);
        }else if("cardSell".equals(type) || "cardTopup".equals(type)){
            printCardBilling(context, address, print, type);
        }else if("standard".equals(type)){
            printStandard(context, address, print);
        }else if("wisdomBeautyStandard".equals(type)){
            printMr(context, address, print);
        }
    }

    // 打印模板（智慧美业标准）
    public static void printMr(MainActivity context, String address, BillPrint print) {
        zpBluetoothPrinter printer = new zpBluetoothPrinter(context);
        // A false result from connect shows a message and returns before any page is set up or
        // drawn.
        boolean result = printer.connect(address);
        if(!result){
            context.showMsg("连接打印机失败, 请重试");
            return ;
        }

        int logoHeight = 0;
        // The logo adds its own pixel height, matching drawBitmap, which advances top by the
        // bitmap height.
        if (print.getLogoBitmap() != null) {
            logoHeight = print.getLogoBitmap().getHeight();
        }
        // Titles use the large font, one 48-high row per 12 characters. The subtitle and other
        // long text use 32-high rows per 16 characters, as getLongTextHeight computes.
        int titleHeight = getLongTextHeight(print.getTitle(), 12, true);
        int subTitleHeight = getLongTextHeight(print.getSubTitle(), 16, false);
        int tipsHeight = 0;
        if(CommonUtil.isNotNull(print.getTips())) tipsHeight = getLongTextHeight(print.getTips(), 16, false);
        int headerHeight = 0;
        if (!CommonUtil.isEmpty(print.getHeaderList())) {
            // One separator line plus one row per header item, each 32 high, matching the drawLine
            // and drawNormalText calls below.
            headerHeight = 32 + 32 * print.getHeaderList().size();
        }
        int subHeight = 0;
        if (!CommonUtil.isEmpty(print.getSubList())) { //列表
            for (PrintSub sub : print.getSubList()) {
                subHeight += 32;  //分隔线高度
                // The section subtitle row.
                subHeight += 32;
                for (PrintItem item : sub.getList()) {
                    subHeight += 32;
                    // An item with text0 prints it on an extra row above its column row.
                    if(CommonUtil.isNotNull(item.getText0())) subHeight += 32;
                }
            }
        }
        int footerHeight = 0;
        if (!CommonUtil.isEmpty(print.getFooterList())) { //页脚
            footerHeight = 32;
            for (PrintItem item : print.getFooterList()) {
                // The store phone entry is one row. Every other footer entry wraps every 16
                // characters, so its height comes from getLongTextHeight on the same joined text.
                // text1 must not be null, since equals is called on it.
                if(item.getText1().equals("门店电话")) {
                    footerHeight += 32;
                }else{
                    footerHeight += getLongTextHeight(item.getText1() + "：" + item.getText2(), 16, false);
                }
            }
        }

        int signHeight = 0;
        if (print.getSignBitmap() != null) {
            signHeight = print.getSignBitmap().getHeight();
        }
        // Sums the top margin of 10, every measured section and the fixed 140 that each template
        // adds to its total.
        int totalHeight = 10 + logoHeight + titleHeight + subTitleHeight + headerHeight + subHeight
                + footerHeight + signHeight + tipsHeight + 140;
        LogUtil.d("aaaa", "total height = " + totalHeight);

        // The page is set up once with the computed height; every later draw call places text by
        // absolute y within it.
        printer.pageSetup(668, totalHeight);
        int left = 0;
        // top holds the y of the last drawn row. Each helper returns the advanced value, which
        // must be assigned back to top, or the next row is drawn at the same place.
        int top = 10; //顶部边距10
        if (print.getLogoBitmap() != null) {
            // The logo is drawn 120 units from the left at its own width and height.
            top = drawBitmap(printer, 120, top, print.getLogoBitmap().getWidth(), print.getLogoBitmap().getHeight(), print.getLogoBitmap());
        }
        top = drawTitleText(printer, print.getTitle(), left, top, true);
        top = drawTitleText(printer, print.getSubTitle(), left, top, false);
        if(!CommonUtil.isEmpty(print.getHeaderList())){
            top = drawLine(printer, left, top);
            for(PrintItem item : print.getHeaderList()){
                top = drawNormalText(printer, item.getText1() + "：" + item.getText2(), left, top);
            }
        }
        if (!CommonUtil.isEmpty(print.getSubList())) { //列表
            for (PrintSub sub : print.getSubList()) {
                top = drawLine(printer, left, top);
                top = drawText(printer, sub.getSubTitle(), left, top, true, false);
                // Only rowNum 4, 3 and 2 draw rows; with any other value the section shows just
                // its separator and subtitle.
                if(!CommonUtil.isEmpty(sub.getList())){
                    // Four columns padded to 8, 6, 6 and 8 GBK bytes, the first left-aligned and
                    // the rest right-aligned. For example, a text1 of two Chinese characters is 4
                    // bytes, so getSpace(8) appends 4 spaces after it.
                    if(sub.getRowNum() == 4) {
                        for(PrintItem item : sub.getList()){
                            if(CommonUtil.isNotNull(item.getText0())){
                                top = drawNormalText(printer, item.getText0(), left, top);
                            }
                            String str1 = item.getText1() + getSpace(8, item.getText1());
                            String str2 = getSpace(6, item.getText2()) + item.getText2();
                            String str3 = getSpace(6, item.getText3()) + item.getText3();
                            String str4 = getSpace(8, item.getText4()) + item.getText4();
                            top = drawNormalText(printer, str1 + str2 + str3 + str4, left, top);
                        }
                    }

                    // Three columns of 12, 12 and 8 bytes, which together span the 32 positions of
                    // a separator line.
                    if(sub.getRowNum() == 3) {
                        for(PrintItem item : sub.getList()){
                            if(CommonUtil.isNotNull(item.getText0())){
                                top = drawNormalText(printer, item.getText0(), left, top);
                            }
                            String str1 = item.getText1() + getSpace(12, item.getText1());
                            String str2 = getSpace(12, item.getText2()) + item.getText2();
                            String str3 = getSpace(8, item.getText3()) + item.getText3();
                            top = drawNormalText(printer, str1 + str2 + str3, left, top);
                        }
                    }

                    // Two columns of 22 and 10 bytes. With no text1, the value alone is
                    // right-aligned across all 32.
                    if(sub.getRowNum() == 2) {
                        for(PrintItem item : sub.getList()){
                            if(CommonUtil.isNotNull(item.getText0())){
                                top = drawNormalText(printer, item.getText0(), left, top);
                            }
                            String str1 = "";
                            String str2 = item.getText2();
                            if(CommonUtil.isNotNull(item.getText1())){
                                str1 = item.getText1() + getSpace(22, item.getText1());
                                str2 = getSpace(10, item.getText2()) + item.getText2();
                            }else{
                                str2 = getSpace(32, item.getText2()) + item.getText2();
                            }
                            top = drawNormalText(printer, str1 + str2, left, top);
                        }
                    }
                }
            }
        }
        if (!CommonUtil.isEmpty(print.getFooterList())) { //页脚
            top = drawLine(printer, left, top);
            for(PrintItem item : print.getFooterList()){
                // Follows the same rule as the height loop: the phone row stays on one line and
                // other entries wrap.
                if(item.getText1().equals("门店电话")) {
                    top = drawNormalText(printer, item.getText1() + "：" + item.getText2(), left, top);
                }else{
                    top = drawLongNormalText(printer, item.getText1() + "：" + item.getText2(), left, top);
                }
            }
        }
        if (print.getSignBitmap() != null) {
            // The signature image goes below a 签字 label row, 80 units from the left.
            top = drawNormalText(printer, "签字：", left, top);
            top = drawBitmap(printer, 80, top, print.getSignBitmap().getWidth(), print.getSignBitmap().getHeight(), print.getSignBitmap());
        }
        if (CommonUtil.isNotNull(print.getTips())) top = drawLongNormalText(printer, "温馨提示：" + print.getTips(), left, top);
        LogUtil.d("aaaa", "total height = " + top);
        // print is called only after every row is drawn, then the connection is closed, so each
        // template call opens and closes its own link.
        printer.print(0, 0);
        printer.disconnect();
    }

    // 打印模板（收银）
    public static void printCash(MainActivity context, String address, BillPrint print) {
        zpBluetoothPrinter printer = new zpBluetoothPrinter(context);
        boolean result = printer.connect(address);
        if(!result){
            context.showMsg("连接打印机失败, 请重试");
            return ;
        }

        // getCurShop() must return a shop here; its name is measured as large-font text at 12
        // characters per row.
        int shopNameHeight = getLongTextHeight(print.getCurShop().getName(), 12, true);
        int shopAddressHeight = getLongTextHeight(print.getCurShop().getAddress(), 16, false);
        int memberHeight = 0;  //会员信息高度
        // One row for the customer type. A card with a number adds two rows (name and card number)
        // plus one per optional card field, as drawn below.
        if(CommonUtil.isNotNull(print.getUserTypeText())) memberHeight = 32;
        if(print.getCard() != null && CommonUtil.isNotNull(print.getCard().getCardNo())){
            memberHeight += 64;
            if(CommonUtil.isNotNull(print.getCard().getPrintCardType())) memberHeight += 32;
            if(CommonUtil.isNotNull(print.getCard().getPrintMobile())) memberHeight += 32;
            if(CommonUtil.isNotNull(print.getCard().getPrintEffDate())) memberHeight += 32;
            if(CommonUtil.isNotNull(print.getCard().getPrintRemark())) memberHeight += 32;
        }

        int serviceHeight = 0;  //服务明细高度
        // Each service or product takes two rows: its name, then its price columns.
        if(!CommonUtil.isEmpty(print.getServiceInfos())) serviceHeight = print.getServiceInfos().size() * 32 * 2;
        int productHeight = 0;  //产品明细高度
        if(!CommonUtil.isEmpty(print.getProductInfos())) productHeight = print.getProductInfos().size() * 32 * 2;
        int subHeight = 0; //抵扣 + (名称+数量+总计+剩余)
        // A list section is a label row, a separator, one row per entry and a closing separator,
        // hence size + 3 rows. For example, two payments give 5 × 32 = 160.
        if(!CommonUtil.isEmpty(print.getCourseList())) subHeight = (print.getCourseList().size() + 3) * 32 ;
        int payHeight = 0; //支付明细 + (名称+支付+剩余)
        if(!CommonUtil.isEmpty(print.getPayList())) payHeight = (print.getPayList().size() + 3) * 32 ;
        int accHeight = 0; //账户余额 + (名称+剩余)
        if(!CommonUtil.isEmpty(print.getCardAccList())) accHeight = (print.getCardAccList().size() + 3) * 32 ;
        int itemHeight = 0; //品项余额 + (名称+次数+剩余金额)
        if(!CommonUtil.isEmpty(print.getCardCourseList())) {
            itemHeight = (print.getCardCourseList().size() + 3) * 32 ;
            // A course with a remaining amount prints it on a row of its own.
            for(Course item : print.getCardCourseList()){
                if(CommonUtil.isNotNull(item.getRemainAmt())) itemHeight += 32;
            }
        }
        int comboHeight = 0;  //套餐余额
        if(!CommonUtil.isEmpty(print.getCardPackageList())) comboHeight = (print.getCardPackageList().size() + 3) * 32 ;

        // Adds the top margin of 10, the measured sections and the fixed constants 48, 448 and 140
        // as given.
        int totalHeight = 10 + shopNameHeight + 48 + 448 + memberHeight + serviceHeight + productHeight + subHeight + payHeight + accHeight + itemHeight
                + comboHeight + shopAddressHeight + 140;
        LogUtil.d("aaaa", "total height = " + totalHeight);

        printer.pageSetup(668, totalHeight);

        int left = 0;
        int top = 10; //顶部边距10
        top = drawTitleText(printer, print.getCurShop().getName(), left, top, true);

        String title = "收银小单";
        // A non-empty print index is put into the title; index 2 gives 收银小单(第2次打印).
        if(CommonUtil.isNotNull(print.getPrintIndex())){
            title = "收银小单(第" + print.getPrintIndex() + "次打印)";
        }
        top = drawTitleText(printer, title, left, top, false);
        top = drawLine(printer, left, top);

        top = drawNormalText(printer, "消费单号：" + CommonUtil.formatString(print.getLinkBillingId()), left, top);
        // The preformatted creation date text is used when present; otherwise the update date is
        // formatted down to minutes.
        String dateStr = CommonUtil.isNotNull(print.getCreatDateText()) ? print.getCreatDateText() :  DateUtils.formatDate(print.getUpdateDate(), "yyyy-MM-dd HH:mm");
        top = drawNormalText(printer, "消费日期：" + dateStr, left, top);
        if(CommonUtil.isNotNull(print.getUserTypeText())){
            top = drawNormalText(printer, "客户类型：" + print.getUserTypeText(), left, top);
        }
        if(print.getCard() != null && CommonUtil.isNotNull(print.getCard().getCardNo())){
            top = drawNormalText(printer, "会员名称：" + print.getCard().getUserName(), left, top);
            top = drawNormalText(printer, "消费卡号：" + print.getCard().getCardNo(), left, top);
            if(CommonUtil.isNotNull(print.getCard().getPrintCardType())) {
                top = drawNormalText(printer, "会员卡类别：" + print.getCard().getPrintCardType(), left, top);
            }
            if(CommonUtil.isNotNull(print.getCard().getPrintMobile())) {
                top = drawNormalText(printer, "会员手机：" + print.getCard().getPrintMobile(), left, top);
            }
            if(CommonUtil.isNotNull(print.getCard().getPrintEffDate())) {
                top = drawNormalText(printer, "卡有效期：" + print.getCard().getPrintEffDate(), left, top);
            }
            if(CommonUtil.isNotNull(print.getCard().getPrintRemark())) {
                top = drawNormalText(printer, "会员备注：" + print.getCard().getPrintRemark(), left, top);
            }
        }

        // drawLine runs first, and its returned top feeds drawNormalText, so the label lands one
        // row below the separator.
        top = drawNormalText(printer, "消费明细", left, drawLine(printer, left, top));
        // The label spacing matches the rows below: a 4-space indent, then columns of 8, 6, 6 and
        // 8 bytes.
        top = drawNormalText(printer, "    标准价    数量  折扣    金额", left, top);
        top = drawLine(printer, left, top);

        if(!CommonUtil.isEmpty(print.getServiceInfos())){
            for(ServiceInfo item : print.getServiceInfos()){
                top = drawNormalText(printer, item.getProjectName(), left, top);
                // The standard price is left-aligned in 8 bytes; quantity, discount and amount are
                // right-aligned in 6, 6 and 8. With the 4-space indent the row fills 32. A 5-byte
                // price string gets 3 trailing spaces.
                String str1 = CommonUtil.formatSunMiPrintString(item.getStandPrice());
                str1 = str1 + getSpace(8, str1);
                String str2 = getSpace(6, item.getQuantity()) + item.getQuantity();
                String str3 = getSpace(6, item.getDisText()) + item.getDisText();
                String str4 = getSpace(8, item.getPriceText()) + item.getPriceText();
                top = drawNormalText(printer, "    " +str1 + str2 + str3 + str4, left, top);
            }
        }
        if(!CommonUtil.isEmpty(print.getProductInfos())){
            for(ProductInfo item : print.getProductInfos()){
                top = drawNormalText(printer, item.getProductName(), left, top);
                String str1 = CommonUtil.formatSunMiPrintString(item.getStandPrice());
                str1 = str1 + getSpace(8, str1);
                String str2 = getSpace(6, item.getQuantity()) + item.getQuantity();
                String str3 = getSpace(6, item.getDisText()) + item.getDisText();
                // Products print their total price through NumberUtils.formatNumber1, while
                // services print their preformatted price text.
                String str4 = NumberUtils.formatNumber1(item.getTotalPrice());
                str4 = getSpace(8, str4) + str4;
                top = drawNormalText(printer, "    " +str1 + str2 + str3 + str4, left, top);
            }
        }
        top = drawLine(printer, left, top);
        if(!CommonUtil.isEmpty(print.getCourseList())){
            // The inner call draws the column label first, and its result positions the separator
            // under it.
            top = drawLine(printer, left, drawNormalText(printer, "抵扣               使用     剩余", left, top));
            for(Course item : print.getCourseList()){
                // Name left-aligned in 14 bytes, used quantity and remaining count right-aligned
                // in 9 each: 14 + 9 + 9 = 32.
                String str1 = CommonUtil.formatString(item.getProjectName()) + getSpace(14, CommonUtil.formatString(item.getProjectName()));
                String str2 = getSpace(9, CommonUtil.formatString(item.getQuantity())) + CommonUtil.formatString(item.getQuantity());
                // A free value of 1 prints 不限次 instead of the remaining count.
                String str3 = "1".equals(item.getFree()) ? "不限次" : item.getRemainCnt();
                str3 = getSpace(9, str3) + str3;
                top = drawNormalText(printer, str1 + str2 + str3, left, top);
            }
            top = drawLine(printer, left, top);
        }

        if(!CommonUtil.isEmpty(print.getPayList())){
            top = drawLine(printer, left, drawNormalText(printer, "支付明细           消费     剩余", left, top));
            for(BillingPayWay item : print.getPayList()){
                // Same 14/9/9 layout as the deduction section: pay method, amount paid and
                // remaining balance.
                String str1 = CommonUtil.formatString(item.getPayCodeName()) + getSpace(14, CommonUtil.formatString(item.getPayCodeName()));
                String str2 = getSpace(9, item.getPayAmt()) + item.getPayAmt();
                String str3 = getSpace(9, item.getRemainAmt()) + item.getRemainAmt();
                top = drawNormalText(printer, str1 + str2 + str3, left, top);
            }
            top = drawLine(printer, left, top);
        }

        if(!CommonUtil.isEmpty(print.getCardAccList())){
            top = drawLine(printer, left, drawNormalText(printer, "账户余额                    剩余", left, top));
            for(Account item : print.getCardAccList()){
                // The name takes 22 bytes; the balance, formatted by NumberUtils.formatNumber with
                // argument 1, is right-aligned in 10.
                String str1 = CommonUtil.formatString(item.getName()) + getSpace(22, CommonUtil.formatString(item.getName()));
                String str2 = getSpace(10, NumberUtils.formatNumber(item.getBalance(), 1)) + NumberUtils.formatNumber(item.getBalance(), 1);
                top = drawNormalText(printer, str1 + str2, left, top);
            }
            top = drawLine(printer, left, top);
        }

        if(!CommonUtil.isEmpty(print.getCardCourseList())){
            top = drawLine(printer, left, drawNormalText(printer, "品项余额                    剩余", left, top));
            for(Course item : print.getCardCourseList()){
                // A 20-byte name, then the remaining count formatted with argument 0 plus 次,
                // right-aligned in 12.
                String str1 = CommonUtil.formatString(item.getProjectName()) + getSpace(20, CommonUtil.formatString(item.getProjectName()));
                String str2 = NumberUtils.formatNumber(item.getRemainCnt(), 0) + "次";
                str2 = getSpace(12, str2) + str2;
                top = drawNormalText(printer, str1 + str2, left, top);
                if(CommonUtil.isNotNull(item.getRemainAmt())){
                    // The remaining amount gets its own row, right-aligned across the full 32
                    // bytes; the height loop counts this extra row.
                    str2 = "￥" + item.getRemainAmt();
                    top = drawNormalText(printer, getSpace(32, str2) + str2, left, top);
                }
            }
            top = drawLine(printer, left, top);
        }

        if(!CommonUtil.isEmpty(print.getCardPackageList())){
            top = drawLine(printer, left, drawNormalText(printer, "套餐余额                    剩余", left, top));
            for(ComboNos item : print.getCardPackageList()){
                // Package name and count use the same 22/10 split as account balances.
                String str1 = CommonUtil.formatString(item.getGda03c()) + getSpace(22, CommonUtil.formatString(item.getGda03c()));
                String str2 = NumberUtils.formatNumber(item.getGte06f(), 0) + "次";
                str2 = getSpace(10, str2) + str2;
                top = drawNormalText(printer, str1 + str2, left, top);
            }
            top = drawLine(printer, left, top);
        }

        // The remark and the address wrap every 16 characters, while the phone stays on a single
        // row.
        top = drawLongNormalText(printer, "备注：" +CommonUtil.formatString(print.getSettleRemark()), left, top);
        top = drawNormalText(printer, "门店电话：" +CommonUtil.formatString(print.getCurShop().getPhone()), left, top);
        top = drawLongNormalText(printer, "门店地址：" +CommonUtil.formatString(print.getCurShop().getAddress()), left, top);
        // A configured thanks line replaces the default one.
        if(CommonUtil.isNotNull(print.getPrintThanking())) {
            top = drawNormalText(printer, print.getPrintThanking(), left, top);
        }else{
            top = drawNormalText(printer, "感谢您的光临！", left, top);
        }
        top = drawNormalText(printer, "收银员：" +print.getUserId(), left, top);
        top = drawNormalText(printer, "签字：", left, top);
        // Three newline rows leave blank space below the signature label; each still advances top
        // by 32.
        top = drawNormalText(printer, "\n", left, top);
        top = drawNormalText(printer, "\n", left, top);
        top = drawNormalText(printer, "\n", left, top);
        LogUtil.d("aaaa", "total height = " + top);
        printer.print(0, 0);
        printer.disconnect();
    }

    // 打印模板（卡项）
    public static void printCardBilling(MainActivity context, String address, BillPrint print, String type){
        zpBluetoothPrinter printer = new zpBluetoothPrinter(context);
        boolean result = printer.connect(address);
        if(!result){
            context.showMsg("连接打印机失败, 请重试");
            return ;
        }
        String time = "";
        String typeText = "";
        if("cardSell".equals(type)){
            time = DateUtils.formatDate(print.getCreateTime(), "yyyy-MM-dd HH:mm");
            typeText = "办卡";
        }else{
            time = print.getDateText();
            typeText = "充值";
        }

        int shopNameHeight = getLongTextHeight(print.getCurShop().getName(), 12, true);
        int shopAddressHeight = getLongTextHeight(print.getCurShop().getAddress(), 16, false);
        int memberHeight = 0;  //会员信息高度
        if(print.getCard() != null && CommonUtil.isNotNull(print.getCard().getCardNo())){
            memberHeight = 64;
        }

        int serviceHeight = 0;  //服务明细高度
        if(!CommonUtil.isEmpty(print.getServiceInfos())) serviceHeight = print.getServiceInfos().size() * 32 * 2;
        int productHeight = 0;  //产品明细高度
        if(!CommonUtil.isEmpty(print.getProductInfos())) productHeight = print.getProductInfos().size() * 32 * 2;
        int accHeight = 0; //账户余额 + (名称+增额+剩余)
        if(!CommonUtil.isEmpty(print.getAccList())) accHeight = (print.getAccList().size() + 3) * 32 ;
        int payHeight = 0; //支付明细 + (名称+金额)
        if(!CommonUtil.isEmpty(print.getPayDetails())) payHeight = (print.getPayDetails().size() + 3) * 32 ;
        int empHeight = 0; //销售人员 + (名称+业绩比例)
        if(!CommonUtil.isEmpty(print.getSaleEmpList())) empHeight = (print.getSaleEmpList().size() + 3) * 32 ;
        // The remark is formatted once and used for both the height and the drawn text, so the two
        // agree.
        String remark = CommonUtil.formatString(print.getRemark());
        int remarkHeight = getLongTextHeight(remark, 16, false);
        // Uses the same fixed constants as the checkout template, plus the measured remark and
        // sections.
        int totalHeight = 10 + shopNameHeight + 48 + 448 + memberHeight + serviceHeight + productHeight + accHeight + payHeight + empHeight + remarkHeight
                 + shopAddressHeight + 140;
        LogUtil.d("aaaa", "total height = " + totalHeight);

        printer.pageSetup(668, totalHeight);

        int left = 0;
        int top = 10; //顶部边距10
        top = drawTitleText(printer, print.getCurShop().getName(), left, top, true);

        // Gives 办卡小单 or 充值小单.
        String title = typeText.concat("小单");
        top = drawTitleText(printer, title, left, top, false);
        top = drawLine(printer, left, top);

        top = drawNormalText(printer, typeText + "单号：" + CommonUtil.formatString(print.getBillId()), left, top);
        top = drawNormalText(printer, typeText + "日期：" + time, left, top);
        top = drawNormalText(printer, "会员姓名：" + CommonUtil.formatString(print.getUserName()), left, top);
        top = drawNormalText(printer, "会员卡号：" + CommonUtil.formatString(print.getCardNo()), left, top);
        top = drawNormalText(printer, "会员类型：" + CommonUtil.formatString(print.getCardTypeName()), left, top);
        if("cardTopup".equals(type)){
            // An empty store type text prints as 存款.
            top = drawNormalText(printer, "异动方式：" + (CommonUtil.isNull(print.getStoreTypeText()) ? "存款" :
                    CommonUtil.formatSunMiPrintString(print.getStoreTypeText())), left, top);
        }
        top = drawNormalText(printer, "账户明细", left, drawLine(printer, left, top));

        if(!CommonUtil.isEmpty(print.getAccList())){
            if("cardSell".equals(type)){
                top = drawNormalText(printer, "账户名称                    余额", left, top);
            }else{
                top = drawNormalText(printer, "账户名称            异动    余额", left, top);
            }
            top = drawLine(printer, left, top);
            // Top-up layout: a 16-byte name, an 8-byte change amount and an 8-byte balance; 32 −
            // 16 − 8 leaves 8 for the amount.
            int amount_char_count = 32 - 16 - 8;
            for(AccountEx item : print.getAccList()){
                int name_char_count = 16;
                int balance_char_count = 8;
                // Sale receipts drop the amount column and widen the name and balance to 20 and
                // 12, still totalling 32.
                if("cardSell".equals(type)){
                    amount_char_count = 0;
                    name_char_count = 20;
                    balance_char_count = 12;
                }

                String name = CommonUtil.formatString(item.getName());
                // A name wider than its column in GBK bytes is cut to half the column width in
                // characters. That fits when every kept character is two bytes: ten Chinese
                // characters (20 bytes) in a 16-byte column become the first 8.
                if(getCharCountByGBKEncoding(name) > name_char_count) name = name.substring(0, name_char_count/2);
                String str1 = name + getSpace(name_char_count, name);

                // Stays empty for sales, so only the name and balance are joined.
                String str2 = "";
                if(!"cardSell".equals(type)) {
                    str2 = item.getAddAmt();
                    str2 = getSpace(amount_char_count, str2) + str2;
                }
                String str3 = item.getBalance();
                str3 = getSpace(balance_char_count, str3) + str3;
                top = drawNormalText(printer, str1 + str2 + str3, left, top);
            }
            top = drawLine(printer, left, top);
        }
        if(!CommonUtil.isEmpty(print.getPayDetails())){
            top = drawLine(printer, left, drawNormalText(printer, "支付明细                    金额", left, top));
            // Pay method in 20 bytes, and the amount formatted with argument 1, right-aligned in
            // 12.
            for(PayWay item : print.getPayDetails()){
                String str1 = CommonUtil.formatString(item.getPayWay());
                str1 = str1 + getSpace(20, str1);
                String str2 = NumberUtils.formatNumber(item.getPayAmt(), 1);
                str2 = getSpace(12, str2) + str2;
                top = drawNormalText(printer, str1 + str2, left, top);
            }
            top = drawLine(printer, left, top);
        }
        if(!CommonUtil.isEmpty(print.getSaleEmpList())){
            top = drawLine(printer, left, drawNormalText(printer, "销售人员                业绩比例", left, top));
            // Seller name in 20 bytes; the scale value with a percent sign, right-aligned in 12.
            for(SaleEmp item : print.getSaleEmpList()){
                String str1 = CommonUtil.formatString(item.getSellerName());
                str1 = str1 + getSpace(20, str1);
                String str2 = CommonUtil.formatString(item.getScale()) + "%";
                str2 = getSpace(12, str2) + str2;
                top = drawNormalText(printer, str1 + str2, left, top);
            }
            top = drawLine(printer, left, top);
        }

        top = drawLongNormalText(printer, "备注：" + remark, left, top);
        top = drawNormalText(printer, "门店电话：" + CommonUtil.formatString(print.getCurShop().getPhone()), left, top);
        top = drawLongNormalText(printer, "门店地址：" + CommonUtil.formatString(print.getCurShop().getAddress()), left, top);
        if(CommonUtil.isNotNull(print.getPrintThanking())) {
            top = drawNormalText(printer, print.getPrintThanking(), left, top);
        }else{
            top = drawNormalText(printer, "感谢您的光临！", left, top);
        }
        top = drawNormalText(printer, "收银员：" + print.getUserId(), left, top);
        top = drawNormalText(printer, "签字：", left, top);
        top = drawNormalText(printer, "\n", left, top);
        top = drawNormalText(printer, "\n", left, top);
        top = drawNormalText(printer, "\n", left, top);
        LogUtil.d("aaaa", "total height = " + top);
        printer.print(0, 0);
        printer.disconnect();
    }

    // 打印模板（标准）
    public static void printStandard(MainActivity context, String address, BillPrint print) {
        zpBluetoothPrinter printer = new zpBluetoothPrinter(context);
        boolean result = printer.connect(address);
        if(!result){
            context.showMsg("连接打印机失败, 请重试");
            return ;
        }

        int shopNameHeight = getLongTextHeight(print.getCurShop().getName(), 12, true);
        int listHeight = 0;
        // Each list entry is counted as one 32-high row.
        if (!CommonUtil.isEmpty(print.getTopList())) {
            listHeight = print.getTopList().size() * 32;
        }
        if (!CommonUtil.isEmpty(print.getContentList())) {
            listHeight += print.getContentList().size() * 32;
        }
        if (!CommonUtil.isEmpty(print.getOtherList())) {
            listHeight += print.getOtherList().size() * 32;
        }
        // Sums the top margin of 10, the shop name, the fixed 48 and 192, the list rows, and 96
        // for the three blank rows drawn at the end.
        int totalHeight = 10 + shopNameHeight + 48 + 192 + listHeight
                + (32 + 32 + 32);
        LogUtil.d("aaaa", "total height = " + totalHeight);

        printer.pageSetup(668, totalHeight);

        int left = 0;
        int top = 10; //顶部边距10
        top = drawTitleText(printer, print.getCurShop().getName(), left, top, true);
        top = drawTitleText(printer, print.getTitle(), left, top, false);
        top = buildListText(print.getTopList(), printer, left, top);
        top = buildListText(print.getContentList(), printer, left, top);
        top = buildListText(print.getOtherList(), printer, left, top);
        top = drawNormalText(printer, "\n", left, top);
        top = drawNormalText(printer, "\n", left, top);
        top = drawNormalText(printer, "\n", left, top);
        LogUtil.d("aaaa", "total height = " + top);
        printer.print(0, 0);
        printer.disconnect();
    }

    //智慧前台8通用打印模板
    public static void printBillQt8(MainActivity context, String address, BillPrint8 print) {
        LogUtil.e("智慧前台8通用打印" + JSON.toJSONString(print));
        zpBluetoothPrinter printer = new zpBluetoothPrinter(context);
        boolean result = printer.connect(address);
        if(!result){
            // A failed connection shows the localized message and draws nothing.
            context.showMsg(context.getString(R.string.str_conn_fail));
            return ;
        }

        int logoHeight = 0;
        if (print.getLogoBitmap() != null) {  //logo图片打印
            logoHeight = print.getLogoBitmap().getHeight();
        }
        LogUtil.e("智慧前台8通用打印图片高度: " + logoHeight);
        int shopNameHeight = getLongTextHeight(print.getShopName(), 12, true);
        int titleHeight = getLongTextHeight(print.getPrintTitle(), 16, false);
        int contentHeight = 0;
        int headerHeight = 0;
        int footerHeight = 0;
        if (!CommonUtil.isEmpty(print.getHeaderList())) {
            // One separator plus one row per header string, as drawn below.
            headerHeight = 32 + 32 * print.getHeaderList().size();
        }
        if (!CommonUtil.isEmpty(print.getContentList())) {
            // 32 for the separator before the groups. Each group adds a title row if it has one, a
            // label row when it has keys, per data row one row plus one more for nameText, and
            // its closing separator.
            contentHeight = 32;
            for(BillPrint8GroupItem item :  print.getContentList()) {
                if(CommonUtil.isNotNull(item.getTitle())) contentHeight += 32;
                contentHeight += 32;
                if (!CommonUtil.isEmpty(item.getKeys())) {
                    contentHeight += 32;
                    for(Map<String, String> map :  item.getList()) {
                        if(CommonUtil.isNotNull(map.get("nameText"))) contentHeight += 32;
                        contentHeight += 32;
                    }
                }
            }
        }
        if (!CommonUtil.isEmpty(print.getFooterList())) {
            footerHeight = 32;  //线条
            footerHeight += 32 * print.getFooterList().size();
        }
        int totalHeight = 10 + logoHeight + shopNameHeight + titleHeight + contentHeight + headerHeight
                + footerHeight + 140;
        LogUtil.d("printBillQt8 total height = " + totalHeight);

        printer.pageSetup(668, totalHeight);
        int left = 0;
        int top = 10; //顶部边距10
        top = drawTitleText(printer, print.getShopName(), left, top, true);
        if (print.getLogoBitmap() != null) {
            // The logo starts 20 below the shop name and is drawn in a fixed 110 × 110 box, 120
            // from the left.
            top = top + 20;
            top = drawBitmap(printer, 120, top, 110, 110, print.getLogoBitmap());
        }
        // The print title is drawn as a bold, large-font row, like the shop name.
        top = drawTitleText(printer, print.getPrintTitle(), left, top, true);
        if(!CommonUtil.isEmpty(print.getHeaderList())){
            top = drawLine(printer, left, top);
            for(String text : print.getHeaderList()){
                top = drawNormalText(printer, text, left, top);
            }
        }
        if (!CommonUtil.isEmpty(print.getContentList())) {
            top = drawLine(printer, left, top);
            // One buffer is reused for every row; setLength(0) empties it before each label row
            // and each data row.
            StringBuffer stringBuffer = new StringBuffer();
            for(BillPrint8GroupItem item :  print.getContentList()) {
                stringBuffer.setLength(0);
                if(CommonUtil.isNotNull(item.getTitle())) top = drawNormalText(printer, item.getTitle(), left, top);
                // Sum of the group's flex weights. A key with no flex gets "1" written back into
                // the key object, so later readers of that key see the default too.
                BigDecimal totalFlex = BigDecimal.ZERO;
                if (item.getKeys() != null) {
                    for(BillPrint8Key key : item.getKeys()){
                        if(CommonUtil.isNotNull(key.getFlex())){
                            // new BigDecimal throws NumberFormatException when the flex string is
                            // not a decimal number.
                            totalFlex = totalFlex.add(new BigDecimal(key.getFlex()));
                        }else{
                            key.setFlex("1");
                            totalFlex = totalFlex.add(BigDecimal.ONE);
                        }
                    }
                }
                if (!CommonUtil.isEmpty(item.getKeys())) {
                    // Each width is a count of characters. Every column except the last is
                    // flex/total rounded half-up to 3 decimals, times 32, then rounded to a whole
                    // number. The last column takes the remainder, so the widths sum to 32. Flexes
                    // 1, 1, 1 give 0.333 × 32 = 10.656 → 11, then 11, and the last gets 32 − 22 =
                    // 10.
                    int[] widths = new int[item.getKeys().size()];
                    int index = 0;
                    int colWidth = 0;
                    for(BillPrint8Key key : item.getKeys()) {
                        // The last column absorbs any rounding left over from the earlier ones.
                        if(index == item.getKeys().size() -1) {
                            widths[index] = 32 - colWidth;
                        }else {
                            widths[index] = new BigDecimal(key.getFlex()).divide(totalFlex, 3, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(32))
                                    .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                            colWidth += widths[index];
                        }
                        // The first column goes through getRightStr and the others through
                        // getLeftStr, both for labels here and for the values below.
                        if(index == 0){
                            stringBuffer.append(getRightStr(widths[index], CommonUtil.formatString(key.getLabel())));
                        } else{
                            stringBuffer.append(getLeftStr(widths[index], CommonUtil.formatString(key.getLabel())));
                        }
                        index++;
                    }
                    // The label row is drawn only when the group has keys, matching the height
                    // loop, which counts it under the same condition.
                    top = drawNormalText(printer, stringBuffer.toString(), left, top);
                    for(Map<String, String> map :  item.getList()) {
                        stringBuffer.setLength(0);
                        // nameText is read by its fixed map key and, when present, printed as a
                        // full row above the columns.
                        String nameText = map.get("nameText");
                        if(CommonUtil.isNotNull(nameText)) {
                            top = drawNormalText(printer, nameText, left, top);
                        }
                        index = 0;
                        for(BillPrint8Key key : item.getKeys()) {
                            if(index == 0){
                                // Each cell is the map value for key.getKey(), padded to the width
                                // computed for the label row, so values line up under their
                                // labels.
                                stringBuffer.append(getRightStr(widths[index], CommonUtil.formatString(map.get(key.getKey()))));
                            } else{
                                stringBuffer.append(getLeftStr(widths[index], CommonUtil.formatString(map.get(key.getKey()))));
                            }
                            index++;
                        }
                        top = drawNormalText(printer, stringBuffer.toString(), left, top);
                    }
                }
                // Every group closes with a separator, even one with no keys.
                top = drawLine(printer, left, top);
            }
        }
        if (!CommonUtil.isEmpty(print.getFooterList())) { //页脚
            for(String text : print.getFooterList()){
                top = drawNormalText(printer, text, left, top);
            }
        }
        LogUtil.d("printBillQt8 total height = " + top);
        printer.print(0, 0);
        printer.disconnect();
    }

    //列表数据
    private static int buildListText(List<StandardPrint> list, zpBluetoothPrinter printer, int left, int top) {
        if (!CommonUtil.isEmpty(list)) {
            top = drawLine(printer, left, top);
            int i = 0;
            for (StandardPrint item : list) {
                if (i != 0 && "subTitle".equals(item.getType())) {
                    top = drawNormalText(printer, " ", left, top);
                }
                top = drawNormalText(printer, item.getName() + " " + CommonUtil.formatString(item.getValue()), left, top);
                i++;
            }
        }
        return top;
    }

    private static void getColumnsString(String[] labels, int[] widths, int[] border) {
        int labelCount = labels.length;
        int widthCount = widths.length;
        int borderCount = border.length;
    }

    /**
     * 画一条虚线
     */
    private static int drawLine(zpBluetoothPrinter printer, int left, int top) {
        // Advances one 32-high row and draws 32 dashes at font 2 at the new y, which becomes the
        // returned top.
        top = top + 32;
        printer.drawText(left, top, "--------------------------------", 2, 0, 1, false, false);
        return top;
    }

    //大号字体 居中
    private static int drawTitleText(zpBluetoothPrinter printer, String text, int left, int top, boolean bold) {
        // Large font, with the leading padding that drawText gives title rows.
        return drawText(printer, text, left, top, bold, true);
    }
    //大号字体 居中 长文本分行
    private static int drawLongTitleText(zpBluetoothPrinter printer, String text, int left, int top, boolean bold) {
        return drawLongText(printer, text, left, top, 12, bold, true);
    }

    //普通字体
    private static int drawNormalText(zpBluetoothPrinter printer, String text, int left, int top) {
        // Font 2, not bold, advancing one 32-high row.
        return drawText(printer, text, left, top, false, false);
    }

    private static int drawLongNormalText(zpBluetoothPrinter printer, String text, int left, int top) {
        // Wraps every 16 characters at the normal font; getLongTextHeight with 16 and big set to
        // false gives the matching height.
        return drawLongText(printer, text, left, top, 16, false, false);
    }

    //普通字体
    private static int drawNormalText(zpBluetoothPrinter printer, String text, int left, int top, boolean bold) {
        // Same as the plain overload, but with a bold flag.
        return drawText(printer, text, left, top, bold, false);
    }

    /**
     * Splits by Java character count, not GBK width, drawing each chunk as its own row. A
     * 40-character text at 16 per row draws 16, 16 and 8 characters on three rows. text must not
     * be null, since length() is called first.
     */
    private static int drawLongText(zpBluetoothPrinter printer, String text, int left, int top, int char_count, boolean bold, boolean title) {
        if (text.length() <= char_count) {
            return drawText(printer, text, left, top, bold, title);
        } else {
            String tmp = text;
            while (tmp.length() > char_count) {
                String str = tmp.substring(0, char_count);
                top = drawText(printer, str, left, top, bold, title);
                tmp = tmp.substring(char_count);
            }
            if (CommonUtil.isNotNull(tmp)) {
                top = drawText(printer, tmp, left, top, bold, title);
            }
            return top;
        }
    }

    //长文本的高度  2号字体的话，每行32高度  3号字体的话，每行48高度
    private static int getLongTextHeight(String text, int char_count, boolean big) {
        int length = 0;
        if (CommonUtil.isNotNull(text)) length = text.length();
        int height = 48;
        if(!big){
            height = 32;
        }
        int all_height = 0;
        if (length <= char_count) {
            all_height = height;
        } else {
            String tmp = text;
            while (tmp.length() > char_count) {
                all_height += height;
                tmp = tmp.substring(char_count);
            }
            if (CommonUtil.isNotNull(tmp)) {
                all_height += height;
            }
        }
        return all_height;
    }

    //绘制一行文本
    private static int drawText(zpBluetoothPrinter printer, String text, int left, int top, boolean bold, boolean title) {
        String content = text;
        int lineHeight = 32;
        int fontSize = 2;
        if(title){
            String space = PrintUtil.getSpace(24, text, true);
            content = space + text;
            lineHeight = 48;
            fontSize = 3;
        }
        int y = top + lineHeight;
        printer.drawText(left, y, content, fontSize, 0, bold ? 1 : 0, false, false);
        return y;
    }

    private static int drawBitmap(zpBluetoothPrinter printer, int left, int top, int width, int height, Bitmap bitmap) {
        // Draws the image at top and returns top plus its height, so the next row starts below it.
        printer.drawGraphic(left, top, width, height, bitmap);
        return top + height;
    }

    // 获取空格字符串
    public static String getSpace(int char_count, String text) {
        return getSpace(char_count, text, false);
    }

    // 获取空格字符串
    public static String getSpace(int char_count, String text, boolean isTitle) {
        //第一个参数 要对齐的列宽  第二个参数 需要插入空格的字符串
        int space_count = char_count - getCharCountByGBKEncoding(text);
        // If the text is wider than the column, the count is negative and no spaces are added, so
        // later cells in the row shift right. For titles the count is halved: text 8 bytes wide in
        // 24 gets 8 spaces.
        if(isTitle) space_count = space_count/2;
        StringBuilder blank = new StringBuilder();
        for (int j = 0; j < space_count; j++) {
            blank.append(" ");
        }
        return blank.toString();
    }


    //获取字符长度
    private static int getCharCountByGBKEncoding(String data) {
        // GBK byte length stands in for printed width: ASCII characters take 1 byte and Chinese
        // characters 2, so 收银 counts as 4 and 12.50 as 5. Null counts as 0.
        if (data == null) {
            return 0;
        }
        int lenOfOrigin = 0;
        try {
            lenOfOrigin = data.getBytes("GBK").length;
        } catch (Exception e) {
            // An encoding failure is logged, and the width falls back to 0.
            e.printStackTrace();
        }
        return lenOfOrigin;
    }

    //左对齐
    private static String getLeftStr(int charCount, String text) {
        // Null becomes empty before PrintUtil.getLeftSpaceStr pads the text to charCount.
        if (text == null) {
            text = "";
        }
        return PrintUtil.getLeftSpaceStr(charCount, text);
    }

    //右对齐
    private static String getRightStr(int charCount, String text) {
        // Null becomes empty before PrintUtil.getRightSpaceStr pads the text to charCount.
        if (text == null) {
            text = "";
        }
        return PrintUtil.getRightSpaceStr(charCount, text);
    }

}
