/*
 * Forwards the result string of each payment result broadcast to the ResultCallback given at
 * construction.
 */
package com.fentalio.sunmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 商米收银台结果广播（sunmi.payment.action.result），把结果字符串交给回调
 */
public class ResultReceiver extends BroadcastReceiver {

    public static final String ACTION_RESULT = "sunmi.payment.action.result";
    public static final String EXTRA_RESULT = "result";

    private final ResultCallback callback;

    public interface ResultCallback {
        void callback(String result);
    }

    public ResultReceiver(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, and so is every intent when the callback is
        // null. A broadcast without the extra passes null to the callback.
        if (callback != null && ACTION_RESULT.equals(intent.getAction())) {
            callback.callback(intent.getStringExtra(EXTRA_RESULT));
        }
    }
}
