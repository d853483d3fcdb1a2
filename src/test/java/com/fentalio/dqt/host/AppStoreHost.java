package com.fentalio.dqt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ums.appstore.AppUpdateService;

/**
 * Installs the app store's update service, which IUpdateCallbackImpl binds with the action
 * com.ums.appstore.action.OPEN_API_UPDATE in package com.ums.appstore, as a device would have it.
 */
public final class AppStoreHost {

    private AppStoreHost() {
    }

    public static AppUpdateService install(Application app) {
        AppUpdateService service = new AppUpdateService();
        Intent intent = new Intent("com.ums.appstore.action.OPEN_API_UPDATE").setPackage("com.ums.appstore");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.ums.appstore", "com.ums.appstore.AppUpdateService"), service);
        return service;
    }
}
