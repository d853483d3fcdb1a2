/*
 * Sends tagged log messages to Android logcat at error, debug or info level, and also hands each
 * one, timestamped, to LogFileStorage to be saved. Every public entry point funnels into printLog,
 * which drops empty input and cuts long messages into pieces. printLogByType then writes each
 * piece to both logcat and the file. The file write goes through App.getContext(), so the app
 * context must be available before the first call.
 */
package com.fentalio.utils;

import android.util.Log;

import com.fentalio.dqt.App;
import com.qihoo.linker.logcollector.capture.LogFileStorage;
import com.qihoo.linker.logcollector.utils.LogCollectorUtility;

public class LogUtil {

    private static final String TAG = "app_log";
    private static final int TYPE_ERROR = 0;
    private static final int TYPE_DEBUG = 1;
    private static final int TYPE_INFO = 2;
    /**
     * Longest piece, in chars, passed to logcat or to the file in one call.
     */
    private static final int MAX_LEN = 3 * 1024;
    private static String LINE_SEPARATOR = "\r\n";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        printLog(TYPE_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        printLog(TYPE_INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        printLog(TYPE_ERROR, tag, msg);
    }

    private static void printLog(int type, String tag, String msg) {
        // A null or empty tag or message is ignored, and nothing is logged or saved.
        if (tag == null || tag.length() == 0
                || msg == null || msg.length() == 0) {
            return;
        }
        if (msg.length() <= MAX_LEN) {
            printLogByType(type, tag, msg);
        } else {
            // Cuts from the front in MAX_LEN slices and keeps their order; a 7000-char message
            // goes out as 3072, 3072 and a final 856 chars.
            while (msg.length() > MAX_LEN) {
                String current = msg.substring(0, MAX_LEN);
                msg = msg.substring(MAX_LEN);
                printLogByType(type, tag, current);
            }
            printLogByType(type, tag, msg);
        }
    }

    private static void printLogByType(int type, String tag, String msg) {
        switch (type) {
            case TYPE_INFO:
                Log.i(tag, msg);
                break;
            case TYPE_DEBUG:
                Log.d(tag, msg);
                break;
            // Any type other than info or debug, including TYPE_ERROR, goes to Log.e.
            default:
                Log.e(tag, msg);
                break;
        }
        LogFileStorage.getInstance(App.getContext()).saveLogFile2Internal(formatLog(tag, msg));
    }

    private static String formatLog(String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(LogCollectorUtility.getCurrentTime())
                .append(" ")
                .append(tag)
                .append("--info:")
                .append(msg)
                .append(LINE_SEPARATOR);
        return sb.toString();
    }
}
