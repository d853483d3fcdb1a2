package com.garvanex.update;

import com.garvanex.update.IUpdateCallback;

// 应用市场更新服务接口
interface IAppUpdate {
    int registerCallback(String packageName, String versionName, String className, IUpdateCallback callback);
}
