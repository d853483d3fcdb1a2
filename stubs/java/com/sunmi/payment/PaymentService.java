package com.sunmi.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sunmi payment service (the terminal's cashier app, not on Maven Central).
 * A payment service: init answers that no payment service is there (false) unless a test's own
 * call to {@link #setServiceAvailable(boolean)} says otherwise. callPayment hands the request on
 * by recording it (read with {@link #getSentRequests()}) and reports through the callback.
 */
public class PaymentService {

    private static final PaymentService INSTANCE = new PaymentService();

    private boolean serviceAvailable = false;
    private boolean connected = false;
    private final List<String> sentRequests = new ArrayList<>();

    public interface PaymentCallback {
        void callSuccess();

        void callFail();
    }

    private PaymentService() {
    }

    public static PaymentService getInstance() {
        return INSTANCE;
    }

    /** Connects to the payment service; true only when one is there. */
    public synchronized boolean init(Context context) {
        connected = context != null && serviceAvailable;
        return connected;
    }

    /** Sends the request JSON to the payment service; fails when init found none. */
    public void callPayment(String request, PaymentCallback callback) {
        boolean sent;
        synchronized (this) {
            sent = connected && request != null;
            if (sent) {
                sentRequests.add(request);
            }
        }
        if (callback == null) {
            return;
        }
        if (sent) {
            callback.callSuccess();
        } else {
            callback.callFail();
        }
    }

    /** For a test: whether a payment service is there for the next init. Resets the connection. */
    public synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
        connected = false;
        sentRequests.clear();
    }

    public synchronized List<String> getSentRequests() {
        return new ArrayList<>(sentRequests);
    }
}
