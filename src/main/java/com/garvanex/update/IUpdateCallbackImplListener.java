/*
 * Receives connection events for the update service; a connection also supplies its IAppUpdate
 * interface.
 */
package com.garvanex.update;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * 应用市场更新服务连接监听
 */
public interface IUpdateCallbackImplListener {

    void onServiceConnected(IAppUpdate iAppUpdate, ComponentName name, IBinder service);

    void onServiceDisconnected(ComponentName name);
}
