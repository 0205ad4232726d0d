package com.huawei.cloudphone.api;

/**
 * Stand-in for the Huawei cloud-phone SDK's listener of the session's state changes (2048 picture shown, 769 connection failed, ...).
 */
public interface CloudPhoneStateListener {
    void onNotify(int state, String msg);
}
