/*
 * Tests the bridge's payment, renewal, scan and print calls on a started MainActivity. The
 * overridden start drains both the plain and the for-result activity queues, so each test reads
 * only the intents its own page call opens. umsAnswers feeds a result back to the activity for a
 * given request, and lastJs reads the script the activity then sent to the page. resetServices
 * runs after each test and returns PaymentService, App.isSunmiPay and UmsAppPay to unavailable and
 * unpaid, because these are static and outlive the activity.
 */
package com.fentalio.dqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.host.Host;
import com.fentalio.pos.UMSPayUtil;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.sunmi.payment.PaymentService;
import com.ums.apppay.UmsAppPay;
import com.ums.device.UmsDeviceService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** UMS card payment, software renewal, Sunmi pay, QR scan, and printing through the UMS device service. */
public class PaymentsScanTest extends DevicePageTestBase {

    @After
    public void resetServices() {
        // Static state shared across tests; without this reset, one test's available service or
        // paid flag would carry into the next.
        PaymentService.getInstance().setServiceAvailable(false);
        App.isSunmiPay = false;
        UmsAppPay.setPaid(false);
    }

    /** The device is a UMS terminal: the UMS payment app is installed. */
    private void installUmsApp() {
        // Once its package is registered with the shadow package manager, the UMS app counts as
        // installed; without it, the bank calls report that no UMS app was found.
        PackageInfo info = new PackageInfo();
        info.packageName = UMSPayUtil.UMS_PAY_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = UMSPayUtil.UMS_PAY_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Override
    protected void start() {
        super.start();
        // Drains every for-result intent that start queued, so the first nextForResult in a test
        // returns the intent from the page call.
        while (nextForResult() != null) {
            // the start's own permission request is not under test
        }
    }

    private String toastAfterDelay() {
        // The toast appears from posted work, so 300 ms of looper time passes before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ShadowToast.getTextOfLatestToast();
    }

    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void umsAnswers(Intent request, String result) {
        // Delivers RESULT_OK for that request, with the JSON under the result extra, to the
        // activity's result handling.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    @Test
    public void bankConsumeStartsUmsPaymentAndItsSuccessReachesThePage() {
        installUmsApp();
        start();
        page.bankConsume("{\"amt\":\"1500\",\"extOrderNo\":\"NO1\"}");

        ShadowActivity.IntentForResult started = nextForResult();
        // All three bank calls use request code 1000 and differ only in the transaction name
        // extra.
        assertEquals(1000, started.requestCode);
        assertEquals(UMSPayUtil.UMS_PAY_PACKAGE, started.intent.getPackage());
        assertEquals("消费", started.intent.getStringExtra(UMSPayUtil.EXTRA_TRANS_ID));
        JSONObject sent = JSON.parseObject(started.intent.getStringExtra(UMSPayUtil.EXTRA_TRANS_DATA));
        assertEquals("1500", sent.getString("amt"));
        assertEquals("NO1", sent.getString("extOrderNo"));

        // resultCode 0 together with resCode 00 and the consume transaction name is the case that
        // reaches bankConsumeSuccess.
        umsAnswers(started.intent, "{\"resultCode\":\"0\",\"transData\":{\"resCode\":\"00\",\"transChnName\":\"消费\",\"refNo\":\"R9\",\"traceNo\":\"T7\"}}");
        String js = lastJs();
        assertTrue(js, js.startsWith("bankConsumeSuccess(\"android\", {"));
        // The text from the first { to the last ) is the JSON object passed to the page.
        JSONObject back = JSON.parseObject(js.substring(js.indexOf('{'), js.lastIndexOf(')')));
        assertEquals("R9", back.getString("refNo"));
        assertEquals("T7", back.getString("traceNo"));
    }

    @Test
    public void umsAnswersOtherThanAConsumeSuccessReachBankConsumeFailed() {
        installUmsApp();
        start();
        page.bankConsume("{\"amt\":\"1\"}");
        Intent request = nextForResult().intent;

        // A non-zero resultCode passes the UMS answer to the failure callback, message included.
        umsAnswers(request, "{\"resultCode\":\"-1\",\"resultMsg\":\"用户取消\"}");
        String js = lastJs();
        assertTrue(js, js.startsWith("bankConsumeFailed(\"android\", {"));
        assertTrue(js, js.contains("用户取消"));

        // resultCode 0 without transData gives a fixed message string instead of an object.
        umsAnswers(request, "{\"resultCode\":\"0\"}");
        assertEquals("bankConsumeFailed(\"android\", \"银联商务返回数据为空\")", lastJs());

        // A resCode other than 00 fails and carries the UMS description.
        umsAnswers(request, "{\"resultCode\":\"0\",\"transData\":{\"resCode\":\"51\",\"resDesc\":\"余额不足\",\"transChnName\":\"消费\"}}");
        js = lastJs();
        assertTrue(js, js.startsWith("bankConsumeFailed(\"android\", {") && js.contains("余额不足"));

        // a success of another transaction is not a consume
        umsAnswers(request, "{\"resultCode\":\"0\",\"transData\":{\"resCode\":\"00\",\"transChnName\":\"撤销\"}}");
        assertTrue(lastJs().startsWith("bankConsumeFailed("));
    }

    @Test
    public void bankCallsOnAPlainDeviceFailAndInvalidArgumentsShowTheMessage() {
        start();
        // Without the UMS package, each of the three bank calls fails at once with the same
        // message, and no activity is started.
        page.bankConsume("{\"amt\":\"1\",\"extOrderNo\":\"NO1\"}");
        assertEquals("bankConsumeFailed(\"android\", \"未检测到银联商务收银应用\")", lastJs());
        page.bankCancel("{}");
        assertEquals("bankCancelFailed(\"android\", \"未检测到银联商务收银应用\")", lastJs());
        page.bankRefund("{}");
        assertEquals("bankRefundFailed(\"android\", \"未检测到银联商务收银应用\")", lastJs());
        assertNull(nextForResult());

        // Input that is not JSON shows a toast with the raw input appended and starts nothing.
        page.bankConsume("amt=1");
        assertEquals("数据转换异常！amt=1", toastAfterDelay());
        assertNull(nextForResult());
    }

    @Test
    public void bankCancelAndRefundGoToTheUmsPaymentApp() {
        installUmsApp();
        start();
        page.bankCancel("{\"extOrderNo\":\"NO1\"}");
        ShadowActivity.IntentForResult cancel = nextForResult();
        assertEquals(1000, cancel.requestCode);
        assertEquals("撤销", cancel.intent.getStringExtra(UMSPayUtil.EXTRA_TRANS_ID));
        page.bankRefund("{\"extOrderNo\":\"NO1\"}");
        ShadowActivity.IntentForResult refund = nextForResult();
        assertEquals(1000, refund.requestCode);
        assertEquals("退货", refund.intent.getStringExtra(UMSPayUtil.EXTRA_TRANS_ID));
    }

    @Test
    public void softwareRenewalIsUnpaidUnlessThePayServicePays() {
        start();
        String bill = "{\"orderNo\":\"R100\",\"amount\":\"365.00\",\"subject\":\"软件服务续费\"}";
        // While UmsAppPay is unpaid, the order is still recorded, and the failure callback echoes
        // the order back to the page.
        page.payForSoftwareRenew(bill);
        String js = lastJs();
        assertTrue(js, js.startsWith("payForSoftwareRenewFailed(\"android\", {"));
        assertTrue(js, js.contains("\"orderNo\":\"R100\""));
        List<String> orders = UmsAppPay.getOrders();
        assertEquals(1, orders.size());
        assertEquals("365.00", JSON.parseObject(orders.get(0)).getString("amount"));

        // After setPaid, the same bill reaches the success callback.
        UmsAppPay.setPaid(true);
        page.payForSoftwareRenew(bill);
        js = lastJs();
        assertTrue(js, js.startsWith("payForSoftwareRenewSuccess(\"android\", {"));
    }

    @Test
    public void softwareRenewalWithoutOrWithBadArgumentsShowsAMessage() {
        start();
        // Empty arguments only show a toast.
        page.payForSoftwareRenew("");
        assertEquals("续费参数不能为空", toastAfterDelay());

        // Non-JSON input shows an alert dialog instead of a toast, and no order is recorded.
        page.payForSoftwareRenew("not json");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("数据转换异常,"));
        assertTrue(UmsAppPay.getOrders().isEmpty());
    }

    private static UsbDevice usbDevice(int vendorId, int productId) {
        // Builds a UsbDevice with the given vendor and product ids and a serial reader that always
        // answers the same serial, so it can be attached through the shadow UsbManager.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "cam", "cam", "1.0",
                new UsbConfiguration[0], "SN1", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }

    @Test
    public void faceSupportIsAnsweredFromTheAttachedUsbCameras() {
        start();
        // With no USB camera attached, FaceSupport answers FACE_NOT_SUPPORT.
        page.sunmiPay("{\"transType\":\"FaceSupport\"}");
        String js = lastJs();
        assertTrue(js, js.startsWith("sunmiPayResult(\"android\", {") && js.contains("FACE_NOT_SUPPORT"));

        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // With a device of these ids attached, FaceSupport answers T00. Either way the check is
        // made locally, and no request goes to the payment service.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice(0x2BC5, 0x0404), true);
        page.sunmiPay("{\"transType\":\"FaceSupport\"}");
        js = lastJs();
        assertTrue(js, js.contains("\"T00\"") && js.contains("支持人脸"));
        assertTrue(PaymentService.getInstance().getSentRequests().isEmpty());
    }

    @Test
    public void sunmiPayWithoutAPaymentServiceTellsTheUserToRetry() {
        start();
        // isSunmiPay stays false unless a test sets it, so the pay call shows a toast instead of
        // sending a request.
        assertFalse(App.isSunmiPay);
        page.sunmiPay("{\"transType\":\"00\",\"amt\":\"100\",\"extOrderNo\":\"S1\"}");
        assertEquals("调用收银台失败，请重试", toastAfterDelay());
        assertTrue(PaymentService.getInstance().getSentRequests().isEmpty());
    }

    @Test
    public void sunmiPaySendsTheRequestAndTheResultBroadcastReachesThePage() {
        PaymentService.getInstance().setServiceAvailable(true);
        // isSunmiPay must be set before the page call; here it takes the value init returns while
        // the service is available.
        App.isSunmiPay = PaymentService.getInstance().init(app);
        start();
        page.sunmiPay("{\"transType\":\"00\",\"appType\":\"01\",\"amt\":\"1500\",\"extOrderNo\":\"S1\"}");
        // Type 09 with a non-numeric amount: it is sent with extOrderNo as oriOrderId, no orderId,
        // and an amount of 0.
        page.sunmiPay("{\"transType\":\"09\",\"amt\":\"x\",\"extOrderNo\":\"S1\"}");
        List<String> sent = PaymentService.getInstance().getSentRequests();
        assertEquals(2, sent.size());
        JSONObject pay = JSON.parseObject(sent.get(0));
        // The amt string 1500 is sent as a number. extOrderNo fills both orderId and businessId,
        // the app's package is the appId, and printTicket is on.
        assertEquals(1500L, pay.getLongValue("amount"));
        assertEquals("S1", pay.getString("orderId"));
        assertEquals("S1", pay.getString("businessId"));
        assertEquals("01", pay.getString("appType"));
        assertEquals(app.getPackageName(), pay.getString("appId"));
        assertTrue(pay.getJSONObject("config").getBooleanValue("printTicket"));
        JSONObject refund = JSON.parseObject(sent.get(1));
        assertEquals("S1", refund.getString("oriOrderId"));
        assertNull(refund.getString("orderId"));
        assertEquals(0L, refund.getLongValue("amount"));

        // The JSON under the result extra of the broadcast reaches sunmiPayResult unchanged.
        app.sendBroadcast(new Intent("sunmi.payment.action.result").putExtra("result", "{\"resultCode\":\"T00\",\"orderId\":\"S1\"}"));
        assertEquals("sunmiPayResult(\"android\", {\"resultCode\":\"T00\",\"orderId\":\"S1\"})", lastJs());
    }

    @Test
    public void qrScanStartsTheScannerAndItsValueReachesThePage() {
        start();
        page.qrScan("onScan");
        ShadowActivity.IntentForResult scan = nextForResult();
        // The scanner is started for result with request code 8001 and the scan action.
        assertEquals(8001, scan.requestCode);
        assertEquals(ScanUtil.ACTION_SCAN, scan.intent.getAction());

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(ScanUtil.RESULT, new HmsScan("6901234567892")));
        // A non-empty scan value is passed to scanQRCodeSuccess as a string.
        assertEquals("scanQRCodeSuccess(\"android\", \"6901234567892\")", lastJs());

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(ScanUtil.RESULT, new HmsScan("")));
        // An empty value only shows a toast; the page gets no new script, so lastJs still returns
        // the earlier one.
        assertEquals("扫码失败，数据为空", toastAfterDelay());
        assertEquals("scanQRCodeSuccess(\"android\", \"6901234567892\")", lastJs());
    }

    private String printedAfter(int before) throws InterruptedException {
        // Printing happens off the test thread, so the test waits up to 100 × 50 ms = 5 s for a
        // new printed text to appear.
        for (int i = 0; i < 100 && UmsDeviceService.getPrintedTexts().size() <= before; i++) {
            Thread.sleep(50);
        }
        List<String> printed = UmsDeviceService.getPrintedTexts();
        // Each printBill call must add exactly one printed text.
        assertEquals(before + 1, printed.size());
        return printed.get(before);
    }

    @Test
    public void onAUmsTerminalPrintBillPrintsThroughTheDeviceService() throws Exception {
        installUmsApp();
        start();
        MainActivity.JsObject printer = (MainActivity.JsObject) Host.bridge(activity, "sunmiPrint");
        int before = UmsDeviceService.getPrintedTexts().size();
        // A bill without printType prints the shop, the bill id, the service lines, the cashier
        // and the card course with its remaining amount, plus a closing thank-you line.
        printer.printBill("{\"curShop\":{\"name\":\"星光店\",\"phone\":\"021-5555\"},\"linkBillingId\":\"B2024\","
                + "\"serviceInfos\":[{\"projectName\":\"洗剪吹\",\"price\":\"88\",\"quantity\":\"1\"}],\"userId\":\"收银员甲\","
                + "\"cardCourseList\":[{\"projectName\":\"染发\",\"remainCnt\":\"3\",\"remainAmt\":\"450\"}]}");
        String cash = printedAfter(before);
        assertTrue(cash, cash.contains("星光店") && cash.contains("B2024") && cash.contains("洗剪吹")
                && cash.contains("感谢您的光临！") && cash.contains("收银员甲") && cash.contains("染发") && cash.contains("450"));

        // printType standard prints the title and each topList entry as its name, a space and its
        // value.
        printer.printBill("{\"printType\":\"standard\",\"curShop\":{\"name\":\"星光店\"},\"title\":\"结账单\","
                + "\"topList\":[{\"name\":\"单号:\",\"value\":\"S88\"}]}");
        String standard = printedAfter(before + 1);
        assertTrue(standard, standard.contains("结账单") && standard.contains("单号: S88"));
    }
}
