/*
 * Builds a WebView page host where one class plays every stage of the chain: with() returns the
 * AgentWeb itself, each setter changes it and returns it, and createAgentWeb, ready and go act on
 * that same object rather than on separate builder types. useDefaultIndicator gives a plain
 * horizontal ProgressBar three density-independent pixels high.
 */
package com.just.agentweb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * Stand-in for AgentWeb (com.just.agentweb, not served by the registry): an android.webkit.WebView
 * put into the given parent, with only the builder chain and the calls MainActivity makes.
 */
public class AgentWeb {

    public enum SecurityType {
        STRICT_CHECK
    }

    final Activity activity;
    private ViewGroup parent;
    private ViewGroup.LayoutParams layoutParams;
    private boolean useIndicator;
    private WebChromeClient webChromeClient;
    private WebViewClient webViewClient;
    PermissionInterceptor permissionInterceptor;
    private int errorLayout = -1;
    private int errorClickId = -1;
    boolean interceptUnknownUrl;

    private FrameLayout frame;
    private WebView webView;
    ProgressBar indicator;
    private View errorView;
    private boolean ready;

    private AgentWeb(Activity activity) {
        this.activity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    // ---- builder chain ----

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        this.layoutParams = layoutParams;
        return this;
    }

    public AgentWeb useDefaultIndicator() {
        useIndicator = true;
        return this;
    }

    public AgentWeb setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
        return this;
    }

    public AgentWeb setWebViewClient(WebViewClient client) {
        webViewClient = client;
        return this;
    }

    public AgentWeb setPermissionInterceptor(PermissionInterceptor interceptor) {
        permissionInterceptor = interceptor;
        return this;
    }

    /**
     * @param clickId the view in the error layout that reloads the page; -1 means the whole view
     */
    public AgentWeb setMainFrameErrorView(int layoutId, int clickId) {
        errorLayout = layoutId;
        errorClickId = clickId;
        return this;
    }

    /**
     * The type is ignored in this stub, so no security check follows from it as it would in
     * AgentWeb.
     */
    public AgentWeb setSecurityType(SecurityType type) {
        return this;
    }

    /**
     * The choice of how links to other apps are opened is ignored in this stub, unlike AgentWeb,
     * which acts on it.
     */
    public AgentWeb setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
        return this;
    }

    public AgentWeb interceptUnkownUrl() {
        interceptUnknownUrl = true;
        return this;
    }

    public AgentWeb createAgentWeb() {
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (useIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        }
        if (webChromeClient == null) {
            webChromeClient = new WebChromeClient();
        }
        if (webViewClient == null) {
            webViewClient = new WebViewClient();
        }
        webChromeClient.agentWeb = this;
        webViewClient.agentWeb = this;
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        parent.addView(frame, layoutParams);
        return this;
    }

    public AgentWeb ready() {
        if (!ready) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            ready = true;
        }
        return this;
    }

    public AgentWeb go(String url) {
        ready();
        webView.loadUrl(url);
        return this;
    }

    // ---- the calls made on the built AgentWeb ----

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class JsInterfaceHolder {
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class JsAccessEntrace {
        /**
         * Runs functionName("p1","p2",...) in the page, each parameter as a quoted JS string.
         */
        public void quickCallJs(String functionName, String... params) {
            StringBuilder sb = new StringBuilder(functionName).append('(');
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(jsString(params[i]));
                }
            }
            final String script = sb.append(')').toString();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                new Handler(Looper.getMainLooper()).post(task);
            }
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onDestroy() {
            webView.stopLoading();
            ViewGroup group = (ViewGroup) frame.getParent();
            if (group != null) {
                group.removeView(frame);
            }
            frame.removeAllViews();
            webView.destroy();
        }
    }

    void showErrorView() {
        if (errorLayout == -1) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayout, frame, false);
            View click = errorClickId == -1 ? errorView : errorView.findViewById(errorClickId);
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorView();
                    webView.reload();
                }
            });
            frame.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.bringToFront();
    }

    void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private static String jsString(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }
}
