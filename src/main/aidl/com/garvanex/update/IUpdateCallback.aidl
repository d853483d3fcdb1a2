package com.garvanex.update;

// 应用市场更新服务回调
interface IUpdateCallback {
    void onStateChanged(String packageName, int state);

    void onProgress(String packageName, int progress);

    void onCheckUpdateResult(String packageName, int result, String info);
}
