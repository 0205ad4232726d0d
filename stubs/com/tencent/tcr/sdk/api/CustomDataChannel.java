package com.tencent.tcr.sdk.api;

import java.nio.ByteBuffer;

/**
 * Stand-in for Tencent's TCR custom data channel (the SDK is not served): a channel to one port of
 * the cloud phone, which reports itself connected once its session is connected.
 */
public class CustomDataChannel {
    private final int port;
    private final String type;

    CustomDataChannel(int port, String type) {
        this.port = port;
        this.type = type;
    }

    @Override
    public String toString() {
        return port + " " + type;
    }

    public interface Observer {
        void onConnected(int port);

        void onError(int port, int code, String msg);

        void onMessage(int port, ByteBuffer data);
    }
}
