package com.fentalio.net;

import android.content.Context;

/**
 * Holds the application context the app's HTTP calls run with; set once from App.onCreate.
 */
public class HttpUtils {

    private static HttpUtils instance;
    private Context mContext;

    private HttpUtils() {
    }

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
