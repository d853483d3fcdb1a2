/*
 * Small static helpers used by the printing code: blank-aware string and collection checks,
 * null-to-empty formatting, JavaScript argument quoting, and device model and serial lookups.
 */
package com.fentalio.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import org.json.JSONObject;

import java.util.Collection;

public class CommonUtil {

    /**
     * Null, empty and blank strings all count as null.
     */
    public static boolean isNull(String str) {
        // trim strips leading and trailing characters at or below a space, so a string of only
        // spaces, tabs or newlines counts as null.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Null prints as an empty string.
     */
    public static String formatString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String formatSunMiPrintString(Object value) {
        return formatString(value);
    }

    /**
     * Joins the params as quoted JS string arguments, e.g. a, b gives "a","b".
     */
    public static String concatJsParams(String... params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
                // control characters inside the value, so each value stays one JS string. A null
                // element becomes the bare literal null.
                sb.append(params[i] == null ? "null" : JSONObject.quote(params[i]));
            }
        }
        return sb.toString();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
    }

    /**
     * Sunmi devices keep their serial number in ro.serialno.
     */
    public static String getSNForSunmi() {
        return SystemPropertiesUtils.getProperty("ro.serialno", "");
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            }
        } catch (SecurityException e) {
            LogUtil.e("getSerialNumber: " + e.getMessage());
        }
        return Build.SERIAL;
    }
}
