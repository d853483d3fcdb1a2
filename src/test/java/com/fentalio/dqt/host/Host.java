package com.fentalio.dqt.host;

import android.app.Application;
import android.webkit.WebView;

import com.fentalio.dqt.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device as the host sets it up for the app: its services and providers, and a look at the page.
 */
public class Host {

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        WoyouHost.install(app);
        CalendarHost.install();
        AppStoreHost.install(app);
    }

    /**
     * The system WebView that shows the page: AgentWeb's, or the one the X5 view falls back to.
     */
    public static WebView webView(MainActivity activity) {
        Object agentWeb = ReflectionHelpers.getField(activity, "mAgentWeb");
        if (agentWeb != null) {
            return ReflectionHelpers.callInstanceMethod(
                    ReflectionHelpers.callInstanceMethod(agentWeb, "getWebCreator"), "getWebView");
        }
        Object showWV = ReflectionHelpers.getField(activity, "showWV");
        com.tencent.smtt.sdk.WebView x5 = ReflectionHelpers.callInstanceMethod(showWV, "getWebView");
        return (WebView) x5.getView();
    }

    public static String loadedUrl(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** What the activity last sent to the page. */
    public static String lastJs(MainActivity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** The object the activity registered for the page under the given name. */
    public static Object bridge(MainActivity activity, String name) {
        return shadowOf(webView(activity)).getJavascriptInterface(name);
    }
}
