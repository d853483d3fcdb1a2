/*
 * Robolectric tests that feed JSON bills to MainActivity's "sunmiPrint" bridge and check what
 * reaches a printer: the WoyouPrinterService on a T2 model, or zpBluetoothPrinter when no service
 * is installed. Each test calls start, which installs Host (and, for T2, sets the model and
 * installs WoyouHost) before building the activity. A local HTTP server answers every path with
 * one PNG and records each requested path, so logo and signature downloads can be checked.
 * Printing can finish off the main thread, so waitFor polls a condition while advancing the paused
 * main looper. Results are read from the service's recorded lines, column rows, bitmaps, QR codes
 * and cut count, or from the static PAGES list.
 */
package com.fentalio.dqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalio.dialog.DialogSelectDevice;
import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.host.Host;
import com.fentalio.dqt.host.WoyouHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import woyou.aidlservice.jiuiv5.WoyouPrinterService;
import zpSDK.zpSDK.zpBluetoothPrinter;

/** sunmiPrint.printBill routing, printing on the T2 service and over Bluetooth, and openCashBox. */
@RunWith(RobolectricTestRunner.class)
public class PrintBillTest {

    /**
     * A JSON fragment with no braces of its own, spliced into several bills to supply the shop
     * block and userId.
     */
    private static final String SHOP = "\"curShop\":{\"name\":\"示例门店\",\"phone\":\"010-1\",\"address\":\"示例路1号\"},\"userId\":\"收银员A\"";
    /**
     * Has no printType; the first T2 test shows it printed as the cash slip "收银小单". LOGO is a
     * placeholder that print swaps for a URL on the local server.
     */
    private static final String CASH = "{" + SHOP + ",\"linkBillingId\":\"X001\",\"updateDate\":1765850000000,\"printLogo\":\"LOGO\","
            + "\"serviceInfos\":[{\"projectName\":\"洗剪吹\",\"price\":\"88\",\"quantity\":\"1\",\"disText\":\"无\",\"priceText\":\"88.00\"}],"
            + "\"payList\":[{\"payCodeName\":\"现金\",\"payAmt\":\"88\",\"remainAmt\":\"0\"}],\"payCodeUrl\":\"https://pay.example/q1\"}";
    /**
     * printType cardSell; the routing test reuses this bill for the top-up layout by swapping in
     * cardTopup.
     */
    private static final String CARD = "{\"printType\":\"cardSell\"," + SHOP + ",\"billId\":\"K001\",\"createTime\":1765850000000,\"dateText\":\"2026-12-16\","
            + "\"userName\":\"张三\",\"cardNo\":\"C1\",\"accList\":[{\"name\":\"本金\",\"addAmt\":\"500\",\"balance\":\"600\"}],\"payDetails\":[{\"payWay\":\"微信\",\"payAmt\":500}]}";
    /**
     * The second contentList entry has type subTitle, and the routing test expects an empty line
     * printed before it ("现金 60\n\n收入 100").
     */
    private static final String STANDARD = "{\"printType\":\"standard\"," + SHOP + ",\"title\":\"交班单\","
            + "\"topList\":[{\"name\":\"班次\",\"value\":\"早班\"}],\"contentList\":[{\"name\":\"现金\",\"value\":\"60\"},{\"type\":\"subTitle\",\"name\":\"收入\",\"value\":\"100\"}]}";
    /**
     * Carries both LOGO and SIGN placeholders, so printing it fetches two images.
     */
    private static final String MR = "{\"product\":\"mr\",\"title\":\"美容单\",\"subTitle\":\"护理\",\"tips\":\"请保管好小票\",\"printLogo\":\"LOGO\","
            + "\"printImages\":[\"SIGN\"],\"headerList\":[{\"text1\":\"客户\",\"text2\":\"李四\"}],"
            + "\"subList\":[{\"subTitle\":\"项目\",\"rowNum\":2,\"list\":[{\"text1\":\"面部护理\",\"text2\":\"1\"}]}],\"footerList\":[{\"text1\":\"合计\",\"text2\":\"100\"}]}";
    /**
     * The keys entries define the table columns: their labels make the header row, and their key
     * fields select values from each list item.
     */
    private static final String QT8 = "{\"product\":\"qt8\",\"shopName\":\"示例门店\",\"shopLogo\":\"LOGO\",\"printTitle\":\"顾客结算单\",\"headerList\":[\"单号：Q001\"],"
            + "\"contentList\":[{\"title\":\"项目\",\"keys\":[{\"key\":\"name\",\"label\":\"名称\",\"flex\":\"2\"},{\"key\":\"amt\",\"label\":\"金额\"}],"
            + "\"list\":[{\"nameText\":\"精剪套餐\",\"name\":\"洗剪吹\",\"amt\":\"88.00\"}]},{\"title\":\"备注\"}],\"footerList\":[\"谢谢惠顾\"]}";
    /**
     * Has no image fields, so nothing is fetched when it prints.
     */
    private static final String CLUB = "{\"product\":\"club\"," + SHOP + ",\"title\":\"会所消费单\",\"topList\":[{\"name\":\"房间\",\"value\":\"A1\"}]}";

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence a concurrent list.
     */
    private final List<String> fetched = new CopyOnWriteArrayList<>();
    private String base;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainActivity.JsObject printer;
    /**
     * Set only when start is called with true; the T2 assertion helpers read it.
     */
    private WoyouPrinterService t2;

    @Before
    public void serveImages() throws Exception {
        // The server sends a 320x200 image, while the T2 service records bitmaps as "160x100", so
        // assertions check that scaled size.
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port; base is built from the port it actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path is recorded before the response is sent, so a completed fetch is always
            // listed.
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // PAGES is static and outlives a test, so it is cleared to make page counts start at zero.
        zpBluetoothPrinter.PAGES.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // controller stays null if a test fails before start.
        if (controller != null) {
            controller.pause().stop();
        }
    }

    private void start(boolean t2Model) {
        // Installed before the activity is built so the activity can register its bridges with
        // Host.
        Host.install();
        if (t2Model) {
            ShadowBuild.setModel("T2");
            // Returns the service object whose recorded output the assertions read.
            t2 = WoyouHost.install(RuntimeEnvironment.getApplication());
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        printer = (MainActivity.JsObject) Host.bridge(activity, "sunmiPrint");
        // Runs work the activity posted while starting up.
        settle();
    }

    private void print(String json) {
        // Every LOGO and SIGN is replaced. A bill whose "LOGO" was rewritten beforehand keeps its
        // rewritten value.
        printer.printBill(json.replace("LOGO", base + "/logo.png").replace("SIGN", base + "/sign.png"));
    }

    private void settle() {
        // Moves the paused main looper 300 ms forward, running posted and delayed tasks due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Deadline of 10 s of real time. Each round advances the looper and then sleeps 20 ms so
     * background print threads can progress; the assertion fails with the name of what was
     * awaited.
     */
    private void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            settle();
            Thread.sleep(20);
        }
    }

    private void waitForToast(String text) throws Exception {
        waitFor(text, () -> ShadowToast.showedToast(text));
    }

    private void assertLines(String... expected) {
        // containsAll ignores order and allows extra lines, so only the presence of each expected
        // line is checked.
        List<String> lines = t2.getLines();
        assertTrue(String.join("\n", lines), lines.containsAll(Arrays.asList(expected)));
    }

    /**
     * A row matches only when every cell is equal and in the same order.
     */
    private void assertRow(String... cells) {
        for (String[] row : t2.getColumnRows()) {
            if (Arrays.equals(row, cells)) {
                return;
            }
        }
        throw new AssertionError("no row " + Arrays.toString(cells));
    }

    /**
     * cuts is the running total of cuts for the whole test, not the count for this bill, because
     * t2 keeps counting.
     */
    private void printT2(String json, int cuts) throws Exception {
        print(json);
        waitFor(cuts + " cuts", () -> t2.getCuts() == cuts);
    }

    @Test
    public void t2CashFetchesTheLogoThenPrintsWithThePayCode() throws Exception {
        start(true);
        printT2(CASH, 1);
        // Only the logo is downloaded; the pay code URL goes to the QR printer as text.
        assertEquals(Collections.singletonList("/logo.png"), fetched);
        assertEquals(Collections.singletonList("160x100"), t2.getBitmaps());
        assertEquals(Collections.singletonList("https://pay.example/q1"), t2.getQrCodes());
        // SimpleDateFormat uses the JVM default time zone, so the expected line follows the zone
        // of the machine running the test.
        assertLines("示例门店", "收银小单", "消费单号：X001", "消费日期：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1765850000000L)), "收银员：收银员A");
        // The leading spaces in the first cell are part of the expected row.
        assertRow("    88", "1", "无", "88.00");
        assertRow("现金", "88", "0");
    }

    @Test
    public void printTypesRouteToTheirT2Layouts() throws Exception {
        start(true);
        printT2(CARD, 1);
        printT2(CARD.replace("cardSell", "cardTopup"), 2);
        // replace swaps every "{", so printType is put into each object of CASH, the top-level one
        // included. That bill prints as "预结单".
        printT2(CASH.replace("{", "{\"printType\":\"cashPayCode\","), 3);
        printT2(STANDARD, 4);
        assertLines("办卡小单", "办卡单号：K001", "充值小单", "充值日期：2026-12-16", "异动方式：存款", "预结单", "交班单");
        assertRow("本金", "600");
        assertRow("本金", "500", "600");
        // payAmt is a JSON number here, and it prints as "500.0".
        assertRow("微信", "500.0");
        assertTrue(String.join("\n", t2.getLines()).contains("\n班次 早班\n现金 60\n\n收入 100\n"));
        // Of the four bills, only the cashPayCode one adds a QR code.
        assertEquals(Collections.singletonList("https://pay.example/q1"), t2.getQrCodes());

        // An unknown printType and malformed JSON each end in a toast and print nothing, so the
        // cut count stays at 4.
        print(STANDARD.replace("standard", "label"));
        waitForToast("不支持的打印类别 ： label");
        printer.printBill("{\"printType\":");
        waitForToast("数据转换异常");
        assertEquals(4, t2.getCuts());
    }

    @Test
    public void productsMrQt8AndClubPrintOnTheT2() throws Exception {
        start(true);
        print(MR);
        waitFor("mr", () -> t2.getCuts() == 1);
        // Compared as sets because the two downloads may finish in either order.
        assertEquals(new HashSet<>(Arrays.asList("/logo.png", "/sign.png")), new HashSet<>(fetched));
        assertEquals(Arrays.asList("160x100", "160x100"), t2.getBitmaps());
        assertLines("美容单", "护理", "客户：李四", "项目", "合计：100", "客户签名：", "温馨提示：请保管好小票");
        assertRow("面部护理", "1");

        printT2(QT8, 2);
        // Index 2 is the third fetch, after the mr bill's logo and signature.
        assertEquals("/logo.png", fetched.get(2));
        assertEquals("160x100", t2.getBitmaps().get(2));
        assertLines("示例门店", "顾客结算单", "单号：Q001", "项目", "精剪套餐", "谢谢惠顾");
        assertRow("名称", "金额");
        assertRow("洗剪吹", "88.00");

        print(CLUB);
        // Checked without waiting, so the club layout has printed by the time printBill returns.
        assertEquals(3, t2.getCuts());
        assertLines("会所消费单", "房间 A1");

        // a logo address that is no URL: the mr slip still prints, with the signature alone
        int bitmaps = t2.getBitmaps().size();
        print(MR.replace("\"LOGO\"", "\"logo.png\""));
        waitFor("mr without logo", () -> t2.getCuts() == 4);
        // Only the signature bitmap is added.
        assertEquals(bitmaps + 1, t2.getBitmaps().size());
    }

    @Test
    public void openCashBoxOpensTheT2Drawer() {
        start(true);
        MainActivity.JsInterface page = (MainActivity.JsInterface) Host.bridge(activity, "androidInterface");
        // On T2 the drawer call returns "success"; the opening is counted after the looper runs.
        assertEquals("success", page.openCashBox(""));
        settle();
        assertEquals(1, t2.getDrawerOpenings());
    }

    @Test
    public void withoutTheServiceCashBoxIsNotSupportedAndClubIsNotPrinted() throws Exception {
        start(false);
        MainActivity.JsInterface page = (MainActivity.JsInterface) Host.bridge(activity, "androidInterface");
        // Without the T2 service the drawer is not supported, and a club bill ends in the
        // not-connected toast.
        assertEquals("Not supported", page.openCashBox(""));
        print(CLUB);
        waitForToast("打印机未连接或不支持");
    }

    // ---- Bluetooth (no printer flag set) ----

    private static BluetoothDevice device(String address, String name, int deviceClass) {
        // Builds a bonded device whose major class decides whether the app treats it as a printer
        // (IMAGING) or not (PHONE).
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // BluetoothClass is created by reflection through its int constructor.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    private static void bluetooth(boolean enabled, BluetoothDevice... bonded) {
        // Must run before start so the activity sees this adapter state and bonded set.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
    }

    /**
     * pages is the expected total page count; the text of the newest page is returned joined by
     * newlines.
     */
    private String printBluetooth(String json, int pages) throws Exception {
        print(json);
        waitFor(pages + " pages", () -> zpBluetoothPrinter.PAGES.size() == pages);
        return String.join("\n", zpBluetoothPrinter.PAGES.get(pages - 1).texts);
    }

    @Test
    public void oneBondedPrinterPrintsEachLayoutAtOnce() throws Exception {
        bluetooth(true, device("00:11:22:33:44:55", "ZiCox", BluetoothClass.Device.Major.IMAGING));
        start(false);
        String cash = printBluetooth(CASH, 1);
        assertEquals("00:11:22:33:44:55", zpBluetoothPrinter.PAGES.get(0).address);
        // The spacing inside the pay row is checked exactly, because the Bluetooth layout aligns
        // columns with spaces.
        assertTrue(cash, cash.contains("消费单号：X001") && cash.contains("现金                 88        0"));
        assertTrue(printBluetooth(CARD, 2).contains("办卡单号：K001"));
        assertTrue(printBluetooth(STANDARD, 3).contains("班次 早班"));
        String mr = printBluetooth(MR, 4);
        assertTrue(mr, mr.contains("客户：李四") && mr.contains("温馨提示：请保管好小票"));
        assertEquals(2, zpBluetoothPrinter.PAGES.get(3).graphics.size());
        // The mr page records two graphics; the first must match this exact position and size.
        assertTrue(zpBluetoothPrinter.PAGES.get(3).graphics.toString(), zpBluetoothPrinter.PAGES.get(3).graphics.get(0).equals("120,10 140x88"));
        // Dropping tips and subTitle must also drop the "温馨提示" line.
        String noTips = printBluetooth(MR.replace("\"tips\":\"请保管好小票\",", "").replace("\"subTitle\":\"护理\",", ""), 5);
        assertFalse(noTips, noTips.contains("温馨提示"));
        String qt8 = printBluetooth(QT8, 6);
        assertTrue(qt8, qt8.contains("洗剪吹                     88.00"));
    }

    @Test
    public void severalPrintersShowTheDeviceListAndThePickedOnePrints() throws Exception {
        // Two bonded printers make the app show a selection dialog instead of printing.
        bluetooth(true, device("00:11:22:33:44:01", "ZiCox-1", BluetoothClass.Device.Major.IMAGING), device("00:11:22:33:44:02", "ZiCox-2", BluetoothClass.Device.Major.IMAGING));
        start(false);
        print(STANDARD);
        waitFor("device list", () -> ShadowDialog.getLatestDialog() instanceof DialogSelectDevice);
        DialogSelectDevice dialog = (DialogSelectDevice) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_list);
        // The list is measured and laid out by hand so its item views exist before they are
        // counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        String name = ((TextView) second.findViewById(R.id.tv_name)).getText().toString();
        // The bonded set has no fixed order, so either device name is accepted.
        assertTrue(name, name.matches("ZiCox-[12]\\(可用打印机\\)"));
        String address = ((TextView) second.findViewById(R.id.tv_address)).getText().toString();
        second.performClick();
        // Checked without waiting, so the click has printed one page by the time it returns.
        assertEquals(1, zpBluetoothPrinter.PAGES.size());
        assertEquals(address, zpBluetoothPrinter.PAGES.get(0).address);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBondedDeviceThatIsNoPrinterPrintsNothing() throws Exception {
        // A phone is bonded but is not a printer, so the app reports no Bluetooth printers.
        bluetooth(true, device("00:11:22:33:44:66", "Phone", BluetoothClass.Device.Major.PHONE));
        start(false);
        print(CASH);
        waitForToast(activity.getString(R.string.no_bluetooth_printers));
        assertTrue(zpBluetoothPrinter.PAGES.isEmpty());
    }

    @Test
    public void bluetoothOffAsksToEnableIt() throws Exception {
        bluetooth(false);
        start(false);
        print(STANDARD);
        waitForToast(activity.getString(R.string.please_enable_bluetooth_and_try_again));
        // Besides the toast, the app asks the system to turn Bluetooth on.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, intent.getAction());
        assertTrue(zpBluetoothPrinter.PAGES.isEmpty());
    }
}
