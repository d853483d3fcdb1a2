/*
 * Hosts one WebView filling the frame and turns its client callbacks into a smaller set of page
 * events. A loadError flag ties the page events together: it is cleared when a page starts, set by
 * a main-frame error, and read when the page finishes to decide whether onPageLoadSuccess follows
 * onPageFinished. File-chooser requests go to an optional callback, image data URLs offered for
 * download are cut down to their base64 payload, and the remaining methods forward settings and
 * calls to the inner WebView.
 */
package com.fentalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The page's web view (activity_h5): wraps the X5 WebView, which falls back to the system WebView without
 * an X5 core. Page events go to the PageListener, file-chooser requests to the OpenFileChooserCallBack.
 */
public class LJWebView extends FrameLayout {

    /**
     * Receives file-picker requests from pages: the first method for the older single-file
     * callback, the second for the newer multi-file one, whose boolean result is handed back to
     * the WebView.
     */
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * These methods run only while a listener is set; with none, page events are dropped.
     */
    public interface PageListener {
        void onPageStarted();

        void onPageFinished();

        /** A page finished without a main-frame error. */
        void onPageLoadSuccess();

        /**
         * Called only for errors in the main frame, not for failed subresources.
         */
        void onReceivedError();

        /** The page downloads an image given as a base64 data URL. */
        void onImageSave(String imgBase64);
    }

    /**
     * Created in the constructor and kept for the view's lifetime; getWebView exposes it for calls
     * this class does not forward.
     */
    private final WebView webView;
    private OpenFileChooserCallBack openFileChooserCallBack;
    private PageListener pageListener;
    /**
     * True once the current page's main frame has failed, and reset at each page start.
     */
    private boolean loadError;

    public LJWebView(Context context) {
        this(context, null);
    }

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared before notifying so that an error on an earlier page does not suppress
                // success for this one.
                loadError = false;
                if (pageListener != null) {
                    pageListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageListener != null) {
                    pageListener.onPageFinished();
                    // Fires after onPageFinished only when no main-frame error was seen since the
                    // page started.
                    if (!loadError) {
                        pageListener.onPageLoadSuccess();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed images, scripts and other subresources are ignored here.
                if (request.isForMainFrame()) {
                    loadError = true;
                    if (pageListener != null) {
                        pageListener.onReceivedError();
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Listener fields are read at event time, so a callback set after construction
                // still takes effect.
                if (openFileChooserCallBack != null) {
                    openFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
                } else {
                    // With no handler the request is answered with no file, so the page is not
                    // left waiting.
                    uploadMsg.onReceiveValue(null);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (openFileChooserCallBack != null) {
                    return openFileChooserCallBack.onShowFileChooser(view, filePathCallback, fileChooserParams);
                }
                // Without a handler the WebView's default chooser behaviour applies.
                return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                // E.g. "data:image/png;base64,AAA" gives start 14 and the payload "AAA" from index
                // 22; URLs that are not image data URLs are ignored.
                int start = url.indexOf(";base64,");
                if (pageListener != null && url.startsWith("data:image") && start > 0) {
                    pageListener.onImageSave(url.substring(start + ";base64,".length()));
                }
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOpenFileChooserCallBack(OpenFileChooserCallBack openFileChooserCallBack) {
        this.openFileChooserCallBack = openFileChooserCallBack;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Each of these setters writes one flag to the inner WebView's settings.
     */
    public void setJavaScriptEnabled(boolean flag) {
        webView.getSettings().setJavaScriptEnabled(flag);
    }

    public void setBuiltInZoomControls(boolean flag) {
        webView.getSettings().setBuiltInZoomControls(flag);
    }

    public void setSupportZoom(boolean flag) {
        webView.getSettings().setSupportZoom(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setLoadWithOverviewMode(boolean flag) {
        webView.getSettings().setLoadWithOverviewMode(flag);
    }

    public void setUseWideViewPort(boolean flag) {
        webView.getSettings().setUseWideViewPort(flag);
    }

    public void setSupportMultipleWindows(boolean flag) {
        webView.getSettings().setSupportMultipleWindows(flag);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        webView.getSettings().setLoadsImagesAutomatically(flag);
    }

    public void setLightTouchEnabled(boolean flag) {
        webView.getSettings().setLightTouchEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        webView.getSettings().setDomStorageEnabled(flag);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean flag) {
        webView.getSettings().setMediaPlaybackRequiresUserGesture(flag);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    /**
     * saveState and restoreState pass the Bundle straight through to the inner WebView.
     */
    public void saveState(Bundle outState) {
        webView.saveState(outState);
    }

    public void restoreState(Bundle savedInstanceState) {
        webView.restoreState(savedInstanceState);
    }
}
