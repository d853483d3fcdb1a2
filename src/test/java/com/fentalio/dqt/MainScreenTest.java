/*
 * Tests MainActivity's main screen under Robolectric, installing Host before each test. The start
 * helper builds a fresh activity and idles the main looper. page and call reach the
 * androidInterface bridge through Host and invoke its methods by reflection with String arguments.
 * The tests cover the start URL and welcome views, the stored version date, the choice of browser
 * kernel, restoring the page on recreation, page finish and load timeout, the ping list and live
 * ping, pressing back twice to exit, and the page calls that store login data, app data and the
 * full-screen flag.
 */
package com.fentalio.dqt;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalio.bean.AppData;
import com.fentalio.dqt.activity.MainActivity;
import com.fentalio.dqt.host.Host;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Runs before each test, so every activity built below starts with Host already installed.
        Host.install();
    }

    private MainActivity start() {
        // setup drives the activity through create, start and resume. Each call replaces
        // controller, so later reads such as controller.get() see the newest activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object page(MainActivity activity) {
        return Host.bridge(activity, "androidInterface");
    }

    private static Object call(Object bridge, String method, Object... args) {
        // Every argument is typed as String, so only bridge methods whose parameters are all
        // Strings can be called this way, and a null argument still resolves to a String
        // parameter.
        ReflectionHelpers.ClassParameter<?>[] params = new ReflectionHelpers.ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = ReflectionHelpers.ClassParameter.from(String.class, args[i]);
        }
        return ReflectionHelpers.callInstanceMethod(bridge, method, params);
    }

    @Test
    public void startShowsWelcomeAndLoadsThePageWithTheDevice() {
        MainActivity activity = start();
        // With no stored date, the v parameter is today in the yyyy-MM-dd pattern, formatted with
        // the default locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String url = Host.loadedUrl(activity);
        // Only the start and the end of the URL are checked, because the device id between them
        // varies.
        assertTrue(url, url.startsWith("https://mr.example/?v=" + today + "&deviceId="));
        assertTrue(url, url.endsWith("&devType=" + android.os.Build.MODEL + "&anVersionName=1.0.2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_welcome).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_boka_logo).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tvVersion)).getText().toString().startsWith("版本号:1.0.2  Android"));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertNotNull(Host.bridge(activity, "sunmiPrint"));
    }

    @Test
    public void versionParameterKeepsAStoredDateForAWeekAndHonoursTheWebVersion() {
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        // A date six days old is kept, while a date seven days old is replaced by today and
        // written back; the boundary is therefore one week.
        String fewDaysAgo = dateDaysAgo(6);
        prefs.commitString("version_key", fewDaysAgo);
        assertTrue(Host.loadedUrl(start()).contains("?v=" + fewDaysAgo + "&"));

        prefs.commitString("version_key", dateDaysAgo(7));
        assertTrue(Host.loadedUrl(start()).contains("?v=" + DateUtils.currentDate() + "&"));
        assertEquals(DateUtils.currentDate(), prefs.getString("version_key"));

        // A web version set by the page replaces the date in v on the next start.
        call(page(controller.get()), "setWebVersion", "20261201");
        assertTrue(Host.loadedUrl(start()).contains("?v=20261201&"));
    }

    private static String dateDaysAgo(int days) {
        // The 24L literal makes the multiplication long, so the millisecond count cannot overflow
        // int.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
    }

    @Test
    public void kernelComesFromThePreferenceOrTheSunmiModel() {
        MainActivity activity = start();
        // With no stored preference the kernel reads as x5 and no AgentWeb is created.
        assertNull(ReflectionHelpers.getField(activity, "mAgentWeb"));
        assertEquals("x5", call(page(activity), "getBrowserKernel"));

        // Changing the kernel finishes the activity after a delay; 1500 ms of looper time lets the
        // delayed finish run.
        call(page(activity), "setBrowserKernel", "agentWeb");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
        assertEquals("agentWeb", call(page(activity), "getBrowserKernel"));

        MainActivity agentWeb = start();
        assertNotNull(ReflectionHelpers.getField(agentWeb, "mAgentWeb"));
        assertEquals(View.GONE, agentWeb.findViewById(R.id.showWV).getVisibility());
        assertTrue(Host.loadedUrl(agentWeb).startsWith("https://mr.example/?v="));

        // An empty preference falls back to the model: with the model set to T2, AgentWeb is used
        // and the URL reports devType=sunmi.
        PreferencesUtils.getInstance().commitString("DefaultWebView", "");
        ShadowBuild.setModel("T2");
        MainActivity t2 = start();
        assertNotNull(ReflectionHelpers.getField(t2, "mAgentWeb"));
        assertTrue(Host.loadedUrl(t2).contains("&devType=sunmi&"));
    }

    @Test
    public void recreatedActivityRestoresThePageInsteadOfLoadingIt() {
        // granted up front: a request still pending at recreation would be answered empty
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_SETTINGS",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        start();
        controller.recreate();
        idle();
        // A recreated activity records no loaded URL, because it restores the saved page instead
        // of loading the start URL again.
        assertNull(Host.loadedUrl(controller.get()));
    }

    @Test
    public void pageFinishHidesWelcomeAndStopsTheTimeoutAndRefreshLoadsTheStart() {
        MainActivity activity = start();
        WebView webView = Host.webView(activity);
        String startUrl = Host.loadedUrl(activity);
        // Calls the page-finished callback directly with the start URL, as the WebView would when
        // the page has loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, startUrl);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_welcome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvVersion).getVisibility());

        // Navigating somewhere else first shows that refresh loads the start URL rather than
        // reloading the current page.
        webView.loadUrl("https://mr.example/other");
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(startUrl, Host.loadedUrl(activity));

        // Even after the full 30 s timeout the error screen stays hidden, which shows that page
        // finish cancelled the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_net_error).getVisibility());
    }

    @Test
    public void loadTimeoutShowsTheErrorScreenWhoseTapReloads() {
        MainActivity activity = start();
        // 30 s of looper time with no page finish fires the load timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("加载超时，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_welcome).getVisibility());
        View netError = activity.findViewById(R.id.rl_net_error);
        assertEquals(View.VISIBLE, netError.getVisibility());

        // Tapping the error screen reloads the web view once, hides the error screen and shows the
        // welcome screen again.
        netError.performClick();
        assertEquals(1, shadowOf(Host.webView(activity)).getReloadInvocations());
        assertEquals(View.GONE, netError.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_welcome).getVisibility());
    }

    @Test
    public void networkTestListsThePingLines() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnTestBokaApi).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list holds 13 lines of ping output; the text of the first row is checked below.
        assertEquals(13, list.getAdapter().getItemCount());
        // A RecyclerView creates its child views only after measure and layout, so getChildAt(0)
        // needs both calls.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("PING api-pad.example (127.0.0.1) 56(84) bytes of data.", first.getText().toString());
    }

    @Test
    public void livePingShowsTheTimeInItsColourUntilStopped() throws Exception {
        MainActivity activity = start();
        TextView tvPingMs = activity.findViewById(R.id.tvPingMs);
        // startPing returns the host it pings.
        assertEquals("127.0.0.1", call(page(activity), "startPing", "127.0.0.1"));
        long end = System.currentTimeMillis() + 10000;
        // The ping runs on its own thread and posts its results, so the test alternates real
        // sleeps with looper idles for up to 10 s until text appears.
        while (tvPingMs.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, tvPingMs.getVisibility());
        float ms = Float.parseFloat(tvPingMs.getText().toString().replace("ms", "").trim());
        // Above 500 ms gives one colour, above 100 ms a second, anything else a third; for
        // example, 20 ms expects the last one.
        int expected = ms > 500 ? 0xffff0000 : ms > 100 ? 0xfff7f231 : 0xff47e816;
        assertEquals(expected, tvPingMs.getCurrentTextColor());

        call(page(activity), "stopPing");
        idle();
        assertEquals(View.GONE, tvPingMs.getVisibility());
        // Stopping also clears the process field.
        assertNull(ReflectionHelpers.getField(activity, "process"));

        // stopped before the ping thread has started its process: the thread still ends
        call(page(activity), "startPing", "127.0.0.1");
        // The thread is read right after startPing, so the join below waits on the same thread
        // that stopPing has to end.
        Thread thread = ReflectionHelpers.getField(activity, "pingThread");
        call(page(activity), "stopPing");
        // Waits up to 5 s for the thread to end.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed: it only shows the toast and does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出" + activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // No looper time passes between the presses, so the second one falls within the two-second
        // window and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageStoresLoginAppDataAndFullScreenFlag() {
        MainActivity activity = start();
        Object page = page(activity);
        // setLoginInfo stores custId in AppData and compId in the preferences.
        call(page, "setLoginInfo", "cust1", "comp1");
        assertEquals("cust1", AppData.custId);
        assertEquals("comp1", PreferencesUtils.getInstance().getString("compId"));

        // saveAppData returns the key, and getAppData answers an empty string for a key that was
        // never saved.
        assertEquals("k", call(page, "saveAppData", "k", "v"));
        assertEquals("v", call(page, "getAppData", "k"));
        assertEquals("", call(page, "getAppData", "missing"));

        // The flags are cleared first, so the N case is checked from 0.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        assertEquals("success", call(page, "setFullScreen", "N"));
        // The change of flags is posted with a delay, so 500 ms of looper time passes before each
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
        call(page, "setFullScreen", "Y");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Y sets at least the hide-navigation flag.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }
}
