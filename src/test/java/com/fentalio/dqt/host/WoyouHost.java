package com.fentalio.dqt.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import woyou.aidlservice.jiuiv5.WoyouPrinterService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the T2's built-in printer service (package woyou.aidlservice.jiuiv5) as the device has
 * it: MainActivity.startWoyouService's bindService connects to the returned stand-in.
 */
public final class WoyouHost {

    public static final String PACKAGE = "woyou.aidlservice.jiuiv5";

    private WoyouHost() {
    }

    public static WoyouPrinterService install(Application app) {
        WoyouPrinterService service = new WoyouPrinterService();
        Intent intent = new Intent(PACKAGE + ".IWoyouService").setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, PACKAGE + ".IWoyouService"), service);
        return service;
    }
}
