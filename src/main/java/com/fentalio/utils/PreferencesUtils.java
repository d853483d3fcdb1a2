/*
 * Lazily created singleton that reads and writes strings in one private preferences file, looked
 * up through the application context on every access.
 */
package com.fentalio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentalio.dqt.App;

/**
 * The app's key-value store, one SharedPreferences file.
 */
public class PreferencesUtils {
    private static final String NAME = "app_data";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile PreferencesUtils instance;

    public static PreferencesUtils getInstance() {
        if (instance == null) {
            synchronized (PreferencesUtils.class) {
                if (instance == null) {
                    instance = new PreferencesUtils();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void commitString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is saved, and
        // its boolean result is ignored.
        getPreferences().edit().putString(key, value).commit();
    }
}
