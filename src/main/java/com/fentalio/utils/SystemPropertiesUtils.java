/*
 * Looks up one system property by key, falling back to the caller's default.
 */
package com.fentalio.utils;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which the SDK hides, through reflection.
 */
public class SystemPropertiesUtils {

    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            // Any exception from the lookup, such as the class or method being absent, is logged
            // and swallowed, and the default is returned.
            LogUtil.e("getProperty " + key + ": " + e.getMessage());
            return defaultValue;
        }
    }
}
