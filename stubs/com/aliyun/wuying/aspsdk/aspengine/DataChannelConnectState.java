package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's states of a data channel.
 */
public enum DataChannelConnectState {
    CONNECTED, DISCONNECTED
}
