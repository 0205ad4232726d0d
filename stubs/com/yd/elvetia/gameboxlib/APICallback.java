package com.yd.elvetia.gameboxlib;

/**
 * Stand-in for the gameboxlib SDK's result callback (the vendor SDK is not served).
 * Codes: 1000 device applied, 1001 connected, 196612 token refused, 196646 unknown device.
 */
public interface APICallback<T> {
    void onAPICallback(T output, int code);
}
