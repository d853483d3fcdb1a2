package com.fentalio.net;

import android.os.Build;

import com.fentalio.dqt.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Common request header sent with the app's HTTP requests, built from the app and device info.
 */
public class NetUtils {

    private static final Map<String, String> netHeader = new HashMap<String, String>();

    public static void initNetHeader() {
        netHeader.clear();
        netHeader.put("appId", BuildConfig.APPLICATION_ID);
        netHeader.put("versionName", BuildConfig.VERSION_NAME);
        netHeader.put("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
        netHeader.put("product", BuildConfig.PRODUCT);
        netHeader.put("model", Build.MODEL);
        netHeader.put("brand", Build.BRAND);
        netHeader.put("osVersion", Build.VERSION.RELEASE);
        netHeader.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
    }
}
