package com.ums.apppay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UMS terminal's app-pay service, through which an app pays for its own
 * software service (another app on the terminal, not on Maven Central). A purchase: it records
 * each order it is sent (read with {@link #getOrders()}) and answers UNPAID unless a test's own
 * call to {@link #setPaid(boolean)} says otherwise.
 */
public class UmsAppPay {

    public static final String CODE_PAID = "00";
    public static final String CODE_UNPAID = "01";

    private static boolean paid = false;
    private static final List<String> orders = new ArrayList<>();

    public interface PayCallback {
        void onResult(String resultCode, String resultMsg);
    }

    /** Sends the order (JSON) to the pay service; the answer comes through the callback. */
    public static void pay(Context context, String order, PayCallback callback) {
        boolean isPaid;
        synchronized (UmsAppPay.class) {
            orders.add(order);
            isPaid = paid;
        }
        if (isPaid) {
            callback.onResult(CODE_PAID, "支付成功");
        } else {
            callback.onResult(CODE_UNPAID, "未支付");
        }
    }

    /** For a test: whether the next orders get paid. Clears the recorded orders. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
        orders.clear();
    }

    public static synchronized List<String> getOrders() {
        return new ArrayList<>(orders);
    }
}
