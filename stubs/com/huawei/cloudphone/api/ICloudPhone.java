/*
 * Declares the session calls; StandInCloudPhone implements them without connecting to any cloud
 * phone.
 */
package com.huawei.cloudphone.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Stand-in for the Huawei cloud-phone SDK's phone session, with the calls HWCloudPhoneActivity makes.
 */
public interface ICloudPhone {
    void init(Context context, CloudPhoneParas.DevType devType);

    void deinit();

    void setDisplayMode(CloudPhoneParas.DisplayMode mode);

    void setMediaConfig(Map<String, String> config);

    void startCloudPhone(Activity activity, ViewGroup container, Map<String, String> params);

    void exitCloudPhone();

    int getState();

    int getRtt();

    void sendClipboardData(byte[] data);

    void registerCloudPhoneStateListener(CloudPhoneStateListener listener);

    void registerOnOrientationChangeListener(CloudPhoneOrientationChangeListener listener);

    void registerCloudAppDataListener(CloudAppDataListener listener);

    void registerClipboardListener(CloudPhoneClipboardListener listener);
}
