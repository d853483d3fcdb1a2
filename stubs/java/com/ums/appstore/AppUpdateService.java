package com.ums.appstore;

import android.os.RemoteException;

import com.garvanex.update.IAppUpdate;
import com.garvanex.update.IUpdateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's update service (package com.ums.appstore, action
 * com.ums.appstore.action.OPEN_API_UPDATE), which is not part of the app. It records each
 * registerCallback call so a run can read what it was sent, and answers 0 (registered).
 */
public class AppUpdateService extends IAppUpdate.Stub {

    /** One registerCallback call as it was received. */
    public static class Registration {
        public final String packageName;
        public final String versionName;
        public final String className;
        public final IUpdateCallback callback;

        Registration(String packageName, String versionName, String className, IUpdateCallback callback) {
            this.packageName = packageName;
            this.versionName = versionName;
            this.className = className;
            this.callback = callback;
        }
    }

    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public synchronized int registerCallback(String packageName, String versionName, String className,
                                             IUpdateCallback callback) throws RemoteException {
        registrations.add(new Registration(packageName, versionName, className, callback));
        return 0;
    }

    public synchronized List<Registration> getRegistrations() {
        return new ArrayList<>(registrations);
    }
}
