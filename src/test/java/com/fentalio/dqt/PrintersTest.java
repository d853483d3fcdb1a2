package com.fentalio.dqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.android.print.sdk.PrinterInstance;
import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.host.Host;
import com.fentalio.gprinter.DeviceConnFactoryManager;
import com.sun.net.httpserver.HttpServer;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

import net.posprinter.POSPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import print.Print;

/** The USB and Wi-Fi printers (GP, HPRT, NT210, Sx, Xprinter), the default printer and the GP tools. */
@RunWith(RobolectricTestRunner.class)
public class PrintersTest {

    private static final Charset GBK = Charset.forName("GBK");
    private static final String SHOP = "\"curShop\":{\"name\":\"示例门店\",\"phone\":\"010-1\",\"address\":\"示例路1号\"},\"userId\":\"收银员A\"";
    private static final String CASH = "{" + SHOP + ",\"linkBillingId\":\"X001\",\"creatDateText\":\"2026-12-16 10:00\","
            + "\"serviceInfos\":[{\"projectName\":\"洗剪吹\",\"price\":\"88\",\"quantity\":\"1\",\"disText\":\"无\",\"priceText\":\"88.00\"}],"
            + "\"payList\":[{\"payCodeName\":\"现金\",\"payAmt\":\"88\",\"remainAmt\":\"0\"}]}";
    private static final String CARD = "{\"printType\":\"cardSell\"," + SHOP + ",\"billId\":\"K001\",\"createTime\":1765850000000,"
            + "\"userName\":\"张三\",\"cardNo\":\"C1\",\"accList\":[{\"name\":\"本金\",\"balance\":\"500\"}],\"payDetails\":[{\"payWay\":\"微信\",\"payAmt\":500}]}";
    private static final String STANDARD = "{\"printType\":\"standard\"," + SHOP + ",\"title\":\"交班单\","
            + "\"topList\":[{\"name\":\"班次\",\"value\":\"早班\"}],\"contentList\":[{\"type\":\"subTitle\",\"name\":\"收入\",\"value\":\"100\"}]}";
    private static final String MR = "{\"product\":\"mr\",\"title\":\"美容单\",\"subTitle\":\"护理\",\"headerList\":[{\"text1\":\"客户\",\"text2\":\"李四\"}],"
            + "\"subList\":[{\"subTitle\":\"项目\",\"rowNum\":2,\"list\":[{\"text1\":\"面部护理\",\"text2\":\"1\"}]}],\"footerList\":[{\"text1\":\"合计\",\"text2\":\"100\"}]}";
    private static final String QT8 = "{\"product\":\"qt8\",\"shopName\":\"示例门店\",\"printTitle\":\"顾客结算单\",\"headerList\":[\"单号：Q001\"],"
            + "\"contentList\":[{\"title\":\"项目\",\"keys\":[{\"key\":\"name\",\"label\":\"名称\",\"flex\":\"2\"},{\"key\":\"qty\",\"label\":\"数量\"},{\"key\":\"amt\",\"label\":\"金额\"}],"
            + "\"list\":[{\"nameText\":\"精剪套餐\",\"name\":\"洗剪吹\",\"qty\":\"1\",\"amt\":\"88.00\"}]},{\"title\":\"备注\"}],\"footerList\":[\"谢谢惠顾\"]}";

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainActivity.JsInterface page;
    private MainActivity.JsObject printer;
    private UsbManager usbManager;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean draining;
    private HttpServer images;

    private void start() {
        app = RuntimeEnvironment.getApplication();
        Host.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = (MainActivity.JsInterface) Host.bridge(activity, "androidInterface");
        printer = (MainActivity.JsObject) Host.bridge(activity, "sunmiPrint");
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    }

    @After
    public void tearDown() {
        draining = false;
        if (images != null) {
            images.stop(0);
        }
        DeviceConnFactoryManager.closeAllPort();
        Print.PortClose();
        Print.SENT.clear();
        try {
            SunmiPrinterApi.getInstance().disconnectPrinter(app);
        } catch (Exception ignored) {
        }
        SunmiPrinterApi.getInstance().getSent().clear();
        if (controller != null) {
            controller.pause().stop();
        }
    }

    // ---- the device side ----

    /** A USB device with one interface of the given class and bulk OUT / IN endpoints. */
    private static UsbDevice device(String name, int vendorId, int productId, int interfaceClass) {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "printer", interfaceClass, 1, 2);
        intf.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0xC0, 50);
        config.setInterfaces(new Parcelable[]{intf});
        Class<?> serial = ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(), "android.hardware.usb.IUsbSerialReader");
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, name), ClassParameter.from(int.class, vendorId),
                ClassParameter.from(int.class, productId), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "maker"), ClassParameter.from(String.class, "printer"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{config}),
                ClassParameter.from(serial, Proxy.newProxyInstance(serial.getClassLoader(), new Class<?>[]{serial},
                        (proxy, method, args) -> "getSerial".equals(method.getName()) ? name : null)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    private UsbDevice printerDevice(int vendorId, int productId) {
        return device("/dev/bus/usb/001/00" + (vendorId % 7 + 2), vendorId, productId, UsbConstants.USB_CLASS_PRINTER);
    }

    private void plugIn(UsbDevice device, boolean permitted) {
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle(300);
    }

    private void unplug(UsbDevice device) {
        shadowOf(usbManager).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle(300);
    }

    /** The system's answer to the app's permission request: the app's PendingIntent, with the device and the grant filled in. */
    private void grant(UsbDevice device) throws Exception {
        PendingIntent request = ReflectionHelpers.getField(activity, "mPermissionIntent");
        request.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        settle(300);
    }

    /** Keeps what the GP printer is sent over USB. */
    private void drain(final UsbDeviceConnection connection) {
        draining = true;
        new Thread(() -> {
            InputStream in = shadowOf(connection).getOutgoingDataStream();
            byte[] buf = new byte[4096];
            while (draining) {
                try {
                    int n = in.read(buf);
                    if (n < 0) {
                        return;
                    }
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // the writing thread ended; the next print writes from another
                }
            }
        }).start();
    }

    private String receivedText() {
        synchronized (received) {
            return new String(received.toByteArray(), GBK);
        }
    }

    /** A local server giving a black 40x20 PNG; the bill's logo and signature point at it. */
    private String imageUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/logo.png";
    }

    private static String qt8WithLogo(String url) {
        return QT8.replace("\"shopName\"", "\"shopLogo\":\"" + url + "\",\"shopName\"");
    }

    // ---- the app side ----

    private void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void chooseDefault(String kind) {
        page.setDefaultPrint(kind);
        settle(2300);
    }

    private boolean flag(String name) {
        return ReflectionHelpers.<Boolean>getField(activity, name);
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            settle(20);
            Thread.sleep(20);
        }
    }

    private boolean toasted(String text) {
        settle(300);
        return ShadowToast.showedToast(text);
    }

    /** What a printer stand-in kept, while its printing thread may still add to it. */
    private static String joined(List<String> sent) {
        synchronized (sent) {
            return String.join("\n", sent);
        }
    }

    private static boolean has(List<String> sent, String text) {
        synchronized (sent) {
            for (String s : sent) {
                if (s.contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean receiverFor(String action) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(action) && w.broadcastReceiver != null) {
                return true;
            }
        }
        return false;
    }

    private void printAndCheck(String json, String mark, Callable<String> printed) throws Exception {
        printer.printBill(json);
        waitFor(mark, () -> printed.call().contains(mark));
    }

    // ---- tests ----

    @Test
    public void gpOverUsb_permissionConnectsAndPrintsEveryLayout_detachAndDisconnectClearTheFlag() throws Exception {
        start();
        UsbDevice gp = printerDevice(26728, 512);
        shadowOf(usbManager).addOrUpdateUsbDevice(gp, false);
        chooseDefault("gp");
        assertEquals("gp", page.getDefaultPrint());
        assertTrue(receiverFor("action_connect_state"));
        assertFalse(flag("isGpPrinterConnected"));

        shadowOf(usbManager).addOrUpdateUsbDevice(gp, true);
        grant(gp);
        assertTrue(flag("isGpPrinterConnected"));
        assertTrue(toasted("已连接\nUSB\nUSB Name: " + gp.getDeviceName()));
        Object port = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].mPort;
        drain(ReflectionHelpers.getField(port, "connection"));

        Callable<String> usb = this::receivedText;
        printAndCheck(CASH, "X001", usb);
        printAndCheck(CARD, "K001", usb);
        printAndCheck(STANDARD, "交班单", usb);
        String url = imageUrl();
        printAndCheck(MR.replace("\"title\"", "\"printLogo\":\"" + url + "\",\"printImages\":[\"" + url + "\"],\"title\""), "美容单", usb);
        printAndCheck(qt8WithLogo(url), "谢谢惠顾", usb);
        assertTrue(receivedText().startsWith("\u001b@"));
        assertEquals(3, receivedText().split("\u001dv0", -1).length - 1);

        activity.btnReceiptPrint(null);
        waitFor("receipt", () -> receivedText().contains("示例旗舰店"));
        activity.getPrinterState();
        waitFor("state query", () -> receivedText().endsWith("\u0010\u0004\u0002"));

        activity.btnDisConn(null);
        assertTrue(toasted("断开连接成功"));
        assertFalse(flag("isGpPrinterConnected"));
        assertFalse(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].getConnState());

        plugIn(gp, true);
        assertTrue(flag("isGpPrinterConnected"));
        unplug(gp);
        assertFalse(flag("isGpPrinterConnected"));
    }

    @Test
    public void gpOverWifi_connectsByIpAndPort_printsAndLosesTheConnectionWhenThePrinterCloses() throws Exception {
        start();
        chooseDefault("gp");
        assertTrue(toasted("没有可用的USB打印机"));
        activity.btnReceiptPrint(null);
        assertTrue(toasted("请先连接打印机"));

        Handler handler = ReflectionHelpers.getField(activity, "mHandler");
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int refused = closed.getLocalPort();
        closed.close();
        sendWifi(handler, refused);
        waitFor("connect failure", () -> ShadowToast.showedToast("连接失败"));
        assertFalse(flag("isGpPrinterConnected"));

        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final Socket[] client = new Socket[1];
        new Thread(() -> {
            try (Socket s = server.accept()) {
                client[0] = s;
                InputStream in = s.getInputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        sendWifi(handler, server.getLocalPort());
        waitFor("wifi connection", () -> flag("isGpPrinterConnected"));
        assertTrue(toasted("已连接\nWIFI\nIP: 127.0.0.1\tPort: " + server.getLocalPort()));

        Callable<String> wifi = this::receivedText;
        printAndCheck(CASH, "X001", wifi);
        printAndCheck(CARD, "K001", wifi);
        printAndCheck(STANDARD, "交班单", wifi);
        printAndCheck(MR, "美容单", wifi);
        printAndCheck(QT8, "顾客结算单", wifi);
        activity.getPrinterState();
        waitFor("state query", () -> receivedText().endsWith("\u0010\u0004\u0002"));

        ShadowToast.reset();
        client[0].close();
        server.close();
        waitFor("disconnect", () -> !flag("isGpPrinterConnected"));
        assertTrue(toasted("已断开"));
        ShadowToast.reset();
        activity.btnDisConn(null);
        assertTrue(toasted("请先连接打印机"));
        ShadowToast.reset();
        activity.getPrinterState();
        assertTrue(toasted("请先连接打印机"));
    }

    private void sendWifi(Handler handler, int port) {
        Message msg = handler.obtainMessage(9);
        Bundle data = new Bundle();
        data.putString("Ip", "127.0.0.1");
        data.putString("Port", String.valueOf(port));
        msg.setData(data);
        handler.sendMessage(msg);
        settle(10);
    }

    @Test
    public void gpConnectionStateBroadcasts_connectedSets_connectingAndAnotherPrintersDisconnectClearSilently() {
        start();
        chooseDefault("gp");
        app.sendBroadcast(new Intent("action_connect_state").putExtra("state", DeviceConnFactoryManager.CONN_STATE_CONNECTED).putExtra("id", 0));
        settle(10);
        assertTrue(flag("isGpPrinterConnected"));
        app.sendBroadcast(new Intent("action_connect_state").putExtra("state", DeviceConnFactoryManager.CONN_STATE_CONNECTING).putExtra("id", 0));
        settle(10);
        assertFalse(flag("isGpPrinterConnected"));
        app.sendBroadcast(new Intent("action_connect_state").putExtra("state", DeviceConnFactoryManager.CONN_STATE_CONNECTED).putExtra("id", 0));
        app.sendBroadcast(new Intent("action_connect_state").putExtra("state", DeviceConnFactoryManager.CONN_STATE_DISCONNECT).putExtra("id", 1));
        settle(10);
        assertFalse(flag("isGpPrinterConnected"));
        assertFalse(toasted("已断开"));
    }

    @Test
    public void hprt_connectsOnItsPermission_printsAndClosesOnDetach() throws Exception {
        start();
        chooseDefault("hprt");
        assertTrue(receiverFor("com.PRINTSDKSample"));
        UsbDevice hprt = printerDevice(0x20D1, 0x7008);
        plugIn(hprt, true);
        grant(hprt);
        assertTrue(flag("isHprtConnected"));
        assertTrue(toasted("HPRT打印机连接成功"));

        Callable<String> sent = () -> joined(Print.SENT);
        printAndCheck(CASH, "X001", sent);
        printAndCheck(CARD, "K001", sent);
        printAndCheck(STANDARD, "交班单", sent);
        printAndCheck(QT8, "谢谢惠顾", sent);
        assertTrue(Print.SENT.contains("[bold on]"));

        unplug(hprt);
        assertFalse(flag("isHprtConnected"));
        assertTrue(toasted("HPRT打印机已断开"));
    }

    @Test
    public void sunmiNt210_connectsWhenAttached_printsAndDisconnectsOnDetach() throws Exception {
        start();
        chooseDefault("sunmi_nt210");
        assertTrue(toasted("商米打印机NT210连接失败"));
        UsbDevice nt210 = printerDevice(0x2D37, 0x0001);
        plugIn(nt210, true);
        assertTrue(flag("isSunMiNt210"));

        List<String> sent = SunmiPrinterApi.getInstance().getSent();
        Callable<String> text = () -> joined(sent);
        printAndCheck(CASH, "X001", text);
        printAndCheck(CARD, "K001", text);
        printAndCheck(STANDARD, "交班单", text);
        printAndCheck(QT8, "谢谢惠顾", text);
        assertTrue(has(sent, "[bold on]"));

        unplug(nt210);
        assertFalse(flag("isSunMiNt210"));
        assertTrue(toasted("商米打印机NT210断开连接"));
    }

    @Test
    public void sx_reportsNoPrinterThenConnectsWhenAttachedAndPrintsQt8() throws Exception {
        start();
        chooseDefault("sx");
        assertTrue(toasted("未找到打印机"));
        plugIn(printerDevice(0x0483, 0x5720), true);
        assertTrue(flag("isSXPrinterConnected"));
        assertTrue(toasted("连接成功"));

        PrinterInstance sx = ReflectionHelpers.getField(activity, "sxPrinter");
        printAndCheck(QT8, "谢谢惠顾", () -> joined(sx.getSent()));
        assertTrue(has(sx.getSent(), "顾客结算单"));
    }

    @Test
    public void xprinter_ignoresOtherDevicesThenConnectsItsOwnAndPrintsQt8() throws Exception {
        start();
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/002/001", 0x2BC5, 0x0404, UsbConstants.USB_CLASS_VIDEO), true);
        chooseDefault("xprinter");
        assertTrue(toasted("没有可用的USB打印机"));
        assertFalse(flag("isXprinter"));

        plugIn(printerDevice(1155, 1803), true);
        assertTrue(flag("isXprinter"));
        POSPrinter xprinter = ReflectionHelpers.getField(activity, "xprinter");
        printAndCheck(qt8WithLogo(imageUrl()), "谢谢惠顾", () -> joined(xprinter.getSent()));
        assertTrue(has(xprinter.getSent(), "[bitmap 160x"));
        assertTrue(has(xprinter.getSent(), "[bold on]"));
    }
}
