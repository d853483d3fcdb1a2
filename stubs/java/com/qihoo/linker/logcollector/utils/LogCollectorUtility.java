package com.qihoo.linker.logcollector.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the log collector's utility class (not served by the registry): the time stamp
 * written in front of each log line.
 */
public class LogCollectorUtility {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }
}
