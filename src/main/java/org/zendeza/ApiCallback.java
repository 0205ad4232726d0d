/*
 * Delivers a session's outcome as an output value with an int code, and screen changes as a single
 * position value through onScreenChange.
 */
package org.zendeza;

/**
 * Result callback of a cloud-phone session. DeviceControlImpl and MySurfaceViewRenderer call it
 * from the thread the event comes on (the main thread, WebRTC's threads or the render thread).
 * Codes: 10001 connected, 10002 disconnected, 10003 failed, 10004 signalling lost, 10011 kicked by
 * another client, or a code passed through from a vendor SDK.
 */
public interface ApiCallback<T> {

    void onAPICallback(T output, int code);

    void onScreenChange(int pos);
}
