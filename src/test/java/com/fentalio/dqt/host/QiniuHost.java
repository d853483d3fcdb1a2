package com.fentalio.dqt.host;

import com.qiniu.standin.QiniuUploadServer;

import java.io.IOException;

/**
 * Starts the local stand-in of Qiniu's upload service and points the SDK at it (through
 * ShadowQiniuConfigurationBuilder, which the run's @Config must list with
 * instrumentedPackages = "com.qiniu.android.storage").
 */
public class QiniuHost {

    static volatile String upHost;
    private static QiniuUploadServer server;

    public static synchronized QiniuUploadServer install() throws IOException {
        if (server == null) {
            server = new QiniuUploadServer();
            server.start();
            upHost = "127.0.0.1:" + server.getPort();
        }
        return server;
    }

    public static synchronized void uninstall() throws IOException {
        if (server != null) {
            server.stop();
            server = null;
        }
        upHost = null;
    }
}
