package com.huawei.cloudphone.api;

/**
 * Stand-in for the Huawei cloud-phone SDK's listener of the cloud phone's clipboard.
 */
public interface CloudPhoneClipboardListener {
    void onClipboardChange(byte[] data);
}
