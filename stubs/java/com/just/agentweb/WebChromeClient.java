package com.just.agentweb;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Stand-in for AgentWeb's WebChromeClient (com.just.agentweb, not served by the registry): drives
 * the default progress indicator, asks the PermissionInterceptor before answering a page's
 * location request, and declares the old openFileChooser hooks.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ProgressBar indicator = agentWeb == null ? null : agentWeb.indicator;
        if (indicator != null) {
            indicator.setProgress(newProgress);
            indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        PermissionInterceptor interceptor = agentWeb == null ? null : agentWeb.permissionInterceptor;
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (interceptor != null && interceptor.intercept(origin, permissions, "Location")) {
            return;
        }
        boolean granted = agentWeb != null && agentWeb.activity.checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED;
        callback.invoke(origin, granted, false);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        uploadFile.onReceiveValue(null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        openFileChooser(uploadFile, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        openFileChooser(uploadFile, acceptType);
    }
}
