package com.qihoo.linker.logcollector.capture;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the log collector's LogFileStorage (not served by the registry): appends log text
 * to files/log/log.txt in the app's internal storage. Before the application context is known
 * (App.getContext() is still null) nothing is written.
 */
public class LogFileStorage {

    private static final String TAG = "LogFileStorage";
    private static final String LOG_DIR = "log";
    private static final String LOG_FILE = "log.txt";

    private static LogFileStorage sInstance;
    private Context mContext;

    private LogFileStorage() {
    }

    public static synchronized LogFileStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogFileStorage();
        }
        if (context != null) {
            sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return sInstance;
    }

    public File getLogFile() {
        if (mContext == null) {
            return null;
        }
        return new File(new File(mContext.getFilesDir(), LOG_DIR), LOG_FILE);
    }

    public synchronized boolean saveLogFile2Internal(String logString) {
        File file = getLogFile();
        if (file == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(logString.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveLogFile2Internal failed", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
