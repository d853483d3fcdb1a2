package com.ums.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UMS terminal's device service (another app on the terminal, not on Maven
 * Central) as far as its printer goes. The printer is a device: this plain stand-in records each
 * text it is sent to print (read with {@link #getPrintedTexts()}).
 */
public class UmsDeviceService {

    private static boolean loggedIn = false;
    private static final List<String> printedTexts = new ArrayList<>();

    /** Logs in to the device service; the printer can be used until logout. */
    public static synchronized boolean login(Context context) {
        loggedIn = context != null;
        return loggedIn;
    }

    public static synchronized void logout() {
        loggedIn = false;
    }

    public static synchronized void printText(String text) {
        if (!loggedIn) {
            throw new IllegalStateException("device service not logged in");
        }
        printedTexts.add(text);
    }

    public static synchronized List<String> getPrintedTexts() {
        return new ArrayList<>(printedTexts);
    }
}
