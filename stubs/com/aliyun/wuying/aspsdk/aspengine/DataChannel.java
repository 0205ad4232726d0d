package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's named data channel between the app and the cloud phone:
 * the session tells it when it connects and hands it what the cloud phone sends.
 */
public abstract class DataChannel {
    final String name;

    public DataChannel(String name) {
        this.name = name;
    }

    protected abstract void onConnectStateChanged(DataChannelConnectState state);

    protected abstract void onReceiveData(byte[] data);
}
