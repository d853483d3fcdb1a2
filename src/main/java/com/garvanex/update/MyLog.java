/*
 * Wraps android.util.Log so every message gets a fixed tag, or, when that tag is loggable at
 * DEBUG, a tag naming the caller's file, line and method. A null message is logged as "null". Only
 * i() splits text longer than 4000 characters into several entries through getLogs; the other
 * levels pass the message whole.
 */
package com.garvanex.update;

import android.util.Log;

import java.util.Arrays;

/**
 * 日志打印类
 */
public final class MyLog {
    public static final String TAG = "appinterface-v2";

    /**
     * Read once when the class loads, so a later change of log level has no effect until the
     * process restarts.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    private static String getFileLineMethod() {
        // Frame 0 is this method and frame 1 the public v/d/i/w/e method, so frame 2 is its
        // caller; calling this from any other depth would name the wrong method.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        StringBuffer toStringBuffer = new StringBuffer(TAG).append(" : ")
                .append(traceElement.getFileName()).append(" | ").append(traceElement.getLineNumber())
                .append(" | ").append(traceElement.getMethodName()).append("() ");
        return toStringBuffer.toString();
    }

    public static void v(String log) {
        if (log == null)
            log = "null";
        if (DEBUG) {
            Log.v(getFileLineMethod(), log);
        } else {
            Log.v(TAG, log);
        }
    }

    public static void d(String log) {
        if (log == null)
            log = "null";
        if (DEBUG) {
            Log.d(getFileLineMethod(), log);
        } else {
            Log.d(TAG, log);
        }
    }

    // 最大打印长度为4000所以打印的时候字符串长度大于4000建议不要在同一个Log下打印
    private static final int MAX_LENGTH = 4000;

    public static void i(String log) {
        if (log == null)
            log = "null";
        if (DEBUG) {
            if (log.length() > MAX_LENGTH) {
                String[] strArr = getLogs(log);
                if (strArr != null) {
                    for (String item : strArr) {
                        Log.i(getFileLineMethod(), item);
                    }
                }
            } else {
                Log.i(getFileLineMethod(), log);
            }
        } else {
            if (log.length() > MAX_LENGTH) {
                String[] strArr = getLogs(log);
                if (strArr != null) {
                    for (String item : strArr) {
                        if (item != null) {
                            Log.i(TAG, item);
                        }
                    }
                }
            } else {
                Log.i(TAG, log);
            }
        }
    }

    private static String[] getLogs(String str) {
        // i() calls this only above 4000 characters, so the null or empty case is not reached from
        // it.
        if (str == null || str.isEmpty())
            return new String[]{"null"};
        // 根据字符长度和MAX_LENGTH计算字符串打印的份数
        int chunkCount = str.length() / MAX_LENGTH;
        // 将打印的结果放到数组中
        String[] strArr = new String[chunkCount + 1];
        // With 9000 characters chunkCount is 2, so strArr has 3 slots and index starts at 0.
        int index = 0;
        // Fills every slot but the last: for 9000 characters it takes [0,4000) and [4000,8000),
        // leaving index at 8000, and the rest, 1000, then fills the last slot with substring(8000,
        // 9000).
        for (int i = 1; i < strArr.length; i++) {
            strArr[i - 1] = str.substring(index, i * MAX_LENGTH);
            index = i * MAX_LENGTH;
        }
        // 将最后的余数放到数组中项目中
        int restLength = str.length() % MAX_LENGTH;
        // For an exact multiple such as 8000 there is no rest, so the empty last slot is dropped.
        if (restLength > 0)
            strArr[chunkCount] = str.substring(index, restLength + index);
        else
            strArr = Arrays.copyOf(strArr, chunkCount);

        return strArr;
    }

    public static void w(String log) {
        if (log == null)
            log = "null";
        if (DEBUG) {
            Log.w(getFileLineMethod(), log);
        } else {
            Log.w(TAG, log);
        }
    }

    public static void e(String log) {
        if (log == null)
            log = "null";
        if (DEBUG) {
            Log.e(getFileLineMethod(), log);
        } else {
            Log.e(TAG, log);
        }
    }
}
