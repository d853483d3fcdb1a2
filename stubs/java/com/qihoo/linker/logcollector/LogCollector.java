package com.qihoo.linker.logcollector;

import android.content.Context;
import android.util.Log;

import com.qihoo.linker.logcollector.capture.LogFileStorage;
import com.qihoo.linker.logcollector.upload.HttpParameters;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the log collector (com.qihoo.linker.logcollector, not served by the registry):
 * uploadLog sends the log file written by LogFileStorage, with the parameters given at init, as a
 * multipart/form-data POST to the URL given at init, on the caller's thread (the app calls it from its
 * executor). With an empty URL nothing is sent.
 */
public class LogCollector {

    private static final String TAG = "LogCollector";
    private static final String BOUNDARY = "----LogCollectorBoundary";

    private static boolean sDebug;
    private static Context sContext;
    private static String sUploadUrl;
    private static HttpParameters sParams;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context, String uploadUrl, HttpParameters params) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sUploadUrl = uploadUrl;
        sParams = params;
        debug("init, upload url = " + uploadUrl);
    }

    public static void uploadLog() {
        if (sContext == null) {
            Log.e(TAG, "uploadLog: not initialized");
            return;
        }
        if (sUploadUrl == null || sUploadUrl.length() == 0) {
            Log.w(TAG, "uploadLog: upload url is empty, log not uploaded");
            return;
        }
        LogFileStorage storage = LogFileStorage.getInstance(sContext);
        File file = storage.getLogFile();
        if (file == null || !file.exists() || file.length() == 0) {
            debug("uploadLog: no log to upload");
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(sUploadUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (sParams != null) {
                for (Map.Entry<String, String> e : sParams.getParams().entrySet()) {
                    writeText(out, "--" + BOUNDARY + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n");
                }
            }
            writeText(out, "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            writeText(out, "\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
            out.close();
            debug("uploadLog: response " + conn.getResponseCode());
        } catch (IOException e) {
            Log.e(TAG, "uploadLog failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void debug(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
