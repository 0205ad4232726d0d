/*
 * Keeps one manager per process, created lazily under the class lock; later getInstance calls
 * ignore their context. getDeviceControl keeps no reference to what it returns.
 */
package org.zendeza;

import android.content.Context;

/**
 * Hands out the device control of a cloud phone. Each call makes a new DeviceControlImpl, whose
 * back end is chosen by the supplier code ("baiduyun", "txyun", or the WebRTC path otherwise).
 */
public class CloudPhoneManager {
    private static CloudPhoneManager sInstance;
    private final Context mAppContext;

    private CloudPhoneManager(Context context) {
        // Only the application context is kept, so the static singleton does not hold on to
        // whatever activity was passed in.
        mAppContext = context.getApplicationContext();
    }

    public static synchronized CloudPhoneManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CloudPhoneManager(context);
        }
        return sInstance;
    }

    public DeviceControl getDeviceControl(String deviceInfo, String supplierCode) {
        return new DeviceControlImpl(mAppContext, supplierCode, deviceInfo);
    }
}
