package com.just.agentweb;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb, not served by the registry): shows the
 * error view on a main-frame load error and hides it when a load finishes cleanly; links that are
 * not http(s) go to another app after asking the user (the only way the app sets), and a link no app can open is
 * dropped when interceptUnkownUrl was set.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb agentWeb;
    private boolean mainFrameError;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mainFrameError = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!mainFrameError && agentWeb != null) {
            agentWeb.hideErrorView();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            mainFrameError = true;
            if (agentWeb != null) {
                agentWeb.showErrorView();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (agentWeb == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(agentWeb.activity.getPackageManager()) == null) {
            return agentWeb.interceptUnknownUrl;
        }
        new AlertDialog.Builder(agentWeb.activity)
                .setTitle("提示")
                .setMessage("您需要离开当前页面前往其他应用吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startOther(intent);
                    }
                })
                .show();
        return true;
    }

    private void startOther(Intent intent) {
        try {
            agentWeb.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
