/*
 * Binds to an app-store update service over AIDL and registers this object as its update callback.
 * bindService first drops any earlier connection, then binds by action and package; on connect it
 * wraps the binder, tells the optional listener, watches for binder death and calls
 * registerCallback with fixed package, version and activity names. unbindService and the death
 * recipient share mConn and bound to undo the binding.
 */
package com.garvanex.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class IUpdateCallbackImpl extends IUpdateCallback.Stub {

    private String TAG = "IUpdateCallbackImpl";

    private Context mContext = null;

    private ServiceConnection mConn = null;

    IAppUpdate iAppUpdate = null;

    private boolean bound = false;

    /**
     * If the service process dies, the binding is released so that a later bindService starts
     * fresh.
     */
    IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e("DangerHandler", "iAppUpdate bind is died!!");
            unbindService();
        }
    };

    public IUpdateCallbackImpl(Context context) {
        mContext = context;
    }

    public void bindService(final IUpdateCallbackImplListener listener) {
        Log.d(TAG, "--bindService--");
        // Releases any earlier connection before mConn is replaced.
        unbindService();
        Intent intent = new Intent("com.ums.appstore.action.OPEN_API_UPDATE");
        intent.setPackage("com.ums.appstore");
        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iAppUpdate = IAppUpdate.Stub.asInterface(service);
                if (listener != null)
                    listener.onServiceConnected(iAppUpdate, name, service);
                try {
                    // linkToDeath throws RemoteException when the binder is already dead; that is
                    // ignored and registration is still tried.
                    service.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException ignored) {
                }

                try {
                    int result = iAppUpdate.registerCallback("com.ums.uxgame", "1.0",
                            "com.ums.uxgame.MainActivity", IUpdateCallbackImpl.this);
                    // A result of 0 is logged as success and any other value as failure; nothing
                    // else acts on it.
                    if (result == 0) {
                        Log.d(TAG, "注册成功");
                    } else {
                        Log.d(TAG, "注册失败");
                    }
                } catch (RemoteException e) {
                    Log.w("ECSLog", "", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (listener != null)
                    listener.onServiceDisconnected(name);
            }
        };
        // bound records whether the bind request was accepted, and unbindService relies on it.
        bound = mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        if (!bound) {
            Log.e("UpdateHelper", "can not bind to service:");
        }
    }

    public void unbindService() {
        // Unbinds only when a bind succeeded and a connection is still held, then clears mConn so
        // a second call does nothing.
        if (mContext != null && mConn != null && bound) {
            Log.d(TAG, "--unbindService--mContext.unbindService--mConn = null");
            mContext.unbindService(mConn);
            mConn = null;
        } else {
            Log.d(TAG, "--unbindService--Context--" + mContext + "--connect--" + mConn + "--bindRet--" + bound);
        }
    }

    @Override
    public void onStateChanged(String packageName, int state) throws RemoteException {
    }

    @Override
    public void onProgress(String packageName, int progress) throws RemoteException {
    }

    @Override
    public void onCheckUpdateResult(String packageName, int result, String info) throws RemoteException {
    }
}
