package com.huawei.cloudphone.api;

/**
 * Stand-in for the Huawei cloud-phone SDK's listener of data sent by an app on the cloud phone.
 */
public interface CloudAppDataListener {
    void onRecvCloudAppData(byte[] data);
}
