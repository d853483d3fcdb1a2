package com.sunmi.externalprinterlibrary.api;

/**
 * Stand-in for the Sunmi external printer library's connection callback (not on Maven Central).
 */
public interface ConnectCallback {
    void onSuccess();

    void onFailed();
}
