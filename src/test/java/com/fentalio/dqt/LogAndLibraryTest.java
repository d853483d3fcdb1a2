/*
 * Tests the app's log file and its upload, the store update callback, OpenAppUtil, and MyLog's
 * chunking under Robolectric. The first test runs a local HttpServer that queues each request
 * body, writes LogUtil lines and reads the file LogFileStorage reports. It then points
 * LogCollector at the server and calls start, so the activity uploads the file and later appends
 * memory lines to it. The other tests start the activity and check service binding through
 * AppStoreHost, package lookups and the intents OpenAppUtil sends, and MyLog's splitting of long
 * messages in a sandbox of its own.
 */
package com.fentalio.dqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.fentalio.dqt.host.AppStoreHost;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.OpenAppUtil;
import com.garvanex.update.IAppUpdate;
import com.garvanex.update.IUpdateCallbackImpl;
import com.garvanex.update.IUpdateCallbackImplListener;
import com.garvanex.update.MyLog;
import com.qihoo.linker.logcollector.LogCollector;
import com.qihoo.linker.logcollector.capture.LogFileStorage;
import com.qihoo.linker.logcollector.upload.HttpParameters;
import com.sun.net.httpserver.HttpServer;
import com.ums.appstore.AppUpdateService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The log file and its upload, the store's update service, OpenAppUtil. */
public class LogAndLibraryTest extends DevicePageTestBase {

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 and writes only the n bytes each pass filled, so a short
        // final read adds no stale bytes from the buffer.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String logText() throws Exception {
        File file = LogFileStorage.getInstance(null).getLogFile();
        // A missing file reads as an empty string, so the contains checks fail as assertions
        // instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void logLinesLandInTheFileWhichStartUploadsAndMemoryLogFollows() throws Exception {
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port; the collector URL later reads it back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            uploads.add(read(exchange.getRequestBody()));
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            LogUtil.i("PageTag", "收到订单");
            StringBuilder longMsg = new StringBuilder();
            // Builds 7000 characters of a to z repeated. At 3072 characters per line, LogUtil
            // writes lines of 3072, 3072 and 856 characters (7000 - 6144), each with the app_log
            // tag and the info label, as the three asserts below check.
            for (int i = 0; i < 7000; i++) {
                longMsg.append((char) ('a' + i % 26));
            }
            LogUtil.e(longMsg.toString());
            String text = logText();
            // Each line ends in CRLF, and a space comes before the tag.
            assertTrue(text.contains(" PageTag--info:收到订单\r\n"));
            assertTrue(text.contains("app_log--info:" + longMsg.substring(0, 3072) + "\r\n"));
            assertTrue(text.contains("app_log--info:" + longMsg.substring(3072, 6144) + "\r\n"));
            assertTrue(text.contains("app_log--info:" + longMsg.substring(6144) + "\r\n"));

            HttpParameters params = new HttpParameters();
            params.add("key1", "value1");
            // The collector must point at this server before start, because the upload checked
            // below happens as a result of start.
            LogCollector.init(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/log", params);
            start();
            // The upload does not run on the test thread, so the test waits up to 10 seconds for
            // the server to queue a body; null means no body arrived.
            String upload = uploads.poll(10, TimeUnit.SECONDS);
            assertNotNull(upload);
            assertTrue(upload.contains(" PageTag--info:收到订单\r\n"));
            assertTrue(upload.contains("app_log--info:model = " + Build.MODEL + "\r\n"));

            // The activity's memory task writes to the file later. The test polls the file every
            // 100 ms for up to 10 s until a maxMemory line shows up, then checks for the memory
            // text.
            long end = System.currentTimeMillis() + 10000;
            while (!logText().contains("maxMemory:") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(logText().contains("系统剩余内存"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void updateCallbackBindsStoreServiceRegistersAndUnbindsOnce() {
        start();
        AppUpdateService store = AppStoreHost.install(app);
        IUpdateCallbackImpl callback = new IUpdateCallbackImpl(activity);
        // The two array slots let the anonymous listener hand back the interface and the component
        // name it received.
        Object[] connected = new Object[2];
        callback.bindService(new IUpdateCallbackImplListener() {
            @Override
            public void onServiceConnected(IAppUpdate iAppUpdate, ComponentName name, IBinder service) {
                connected[0] = iAppUpdate;
                connected[1] = name;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // The connection is delivered through the main looper, so nothing reaches the listener
        // until the looper idles.
        idle();
        assertSame(store, connected[0]);
        assertEquals("com.ums.appstore", ((ComponentName) connected[1]).getPackageName());
        assertEquals(1, store.getRegistrations().size());
        AppUpdateService.Registration registration = store.getRegistrations().get(0);
        assertEquals("com.ums.uxgame", registration.packageName);
        assertEquals("1.0", registration.versionName);
        assertEquals("com.ums.uxgame.MainActivity", registration.className);
        assertSame(callback, registration.callback);

        // A second unbind must not unbind again: Robolectric records exactly one unbound
        // connection after both calls.
        callback.unbindService();
        callback.unbindService();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void openAppUtilFindsInstalledAppsAndSendsOnlyToKnownOnes() {
        start();
        // Before the package is installed both checks report false for it, while the app's own
        // package counts as installed.
        assertFalse(OpenAppUtil.checkApkExist(activity, "com.whatsapp"));
        assertFalse(OpenAppUtil.isAppInstalled(activity, "com.whatsapp"));
        assertTrue(OpenAppUtil.isAppInstalled(activity, activity.getPackageName()));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager makes both checks pass.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertTrue(OpenAppUtil.checkApkExist(activity, "com.whatsapp"));
        assertTrue(OpenAppUtil.isAppInstalled(activity, "com.whatsapp"));

        // With a phone value, the VIEW intent targets the package and carries send?text= followed
        // by that value.
        OpenAppUtil.openApp("com.whatsapp", "8613800000000", null, activity);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(Uri.parse("whatsapp://send?text=8613800000000"), intent.getData());
        // With no phone value, the name is sent instead, percent-encoded as UTF-8.
        OpenAppUtil.openApp("com.whatsapp", null, "一号店", activity);
        assertEquals(Uri.parse("whatsapp://send?text=%E4%B8%80%E5%8F%B7%E5%BA%97"), nextStarted().getData());
        // A package that OpenAppUtil does not handle starts no activity, even when both values are
        // given.
        OpenAppUtil.openApp("com.example.chat", "shop01", "一号店", activity);
        assertNull(nextStarted());
    }

    /** MyLog reads its level once, when it loads: a sandbox of its own lets it load with debug on. */
    @Test
    @Config(instrumentedPackages = "com.garvanex.update")
    public void myLogSplitsALongDebugMessageIntoWholeChunks() {
        // Robolectric now reports the tag as loggable at DEBUG; MyLog reads this when its class
        // loads in this sandbox, which is why the test needs its own instrumented package.
        ShadowLog.setLoggable(MyLog.TAG, Log.DEBUG);
        // 8000 'a' characters, made by replacing each zero in a new char array.
        MyLog.i(new String(new char[8000]).replace('\0', 'a'));
        List<String> chunks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only INFO entries whose tag starts with MyLog.TAG are counted, so chunk tags may
            // carry a suffix.
            if (item.type == Log.INFO && item.tag.startsWith(MyLog.TAG)) {
                chunks.add(item.msg);
            }
        }
        // 8000 characters split into exactly two chunks of 4000, with no empty remainder chunk.
        assertEquals(2, chunks.size());
        assertEquals(4000, chunks.get(0).length());
        assertEquals(4000, chunks.get(1).length());
    }
}
