/*
 * Logs the create and set outcomes of an offer or answer under one tag, failures at error level,
 * and does nothing more. A subclass that overrides only onCreateSuccess still gets the other three
 * logged.
 */
package org.zendeza;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An SdpObserver that only logs. Callers override the steps they act on.
 */
public class CustomSdpObserver implements SdpObserver {
    private static final String TAG = "CustomSdpObserver";

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(TAG, "onCreateSuccess " + sessionDescription.type);
    }

    @Override
    public void onSetSuccess() {
        Log.d(TAG, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        Log.e(TAG, "onCreateFailure " + s);
    }

    @Override
    public void onSetFailure(String s) {
        Log.e(TAG, "onSetFailure " + s);
    }
}
