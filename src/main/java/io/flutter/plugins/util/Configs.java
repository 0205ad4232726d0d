package io.flutter.plugins.util;

import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

/**
 * App-wide values sent to the backend.
 */
public class Configs {

    /**
     * The device's Android ID, sent as the "devicesId" header of the connect requests.
     */
    public static String ANDROID_ID = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
}
