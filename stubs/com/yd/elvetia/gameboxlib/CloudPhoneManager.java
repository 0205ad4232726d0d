package com.yd.elvetia.gameboxlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Stand-in for the gameboxlib SDK's entry point (the Baidu cloud-phone SDK is not served, and the
 * vendor's cloud phones cannot be reached). Applying a device checks the token locally: it must be
 * the device's connection info, a JSON object naming the device by a "connectToken", at the top or
 * inside "resultInfo" (an object or a JSON string). An empty token reports 196612, a token that
 * names no device 196646, else 1000 with a new {@link DeviceControl}. Results come on the main thread.
 */
public class CloudPhoneManager {
    private static CloudPhoneManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DeviceControl device;

    private CloudPhoneManager() {
    }

    public static synchronized CloudPhoneManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudPhoneManager();
        }
        return instance;
    }

    public void applyMarketingDeviceWithToken(String token, APICallback<Object> callback) {
        if (TextUtils.isEmpty(token)) {
            main.post(() -> callback.onAPICallback(null, 196612));
            return;
        }
        String deviceToken = deviceToken(token);
        if (TextUtils.isEmpty(deviceToken)) {
            main.post(() -> callback.onAPICallback(null, 196646));
            return;
        }
        DeviceControl applied = new DeviceControl(deviceToken);
        device = applied;
        main.post(() -> callback.onAPICallback(applied, 1000));
    }

    /** The device applied last, so its session can be looked at. */
    public DeviceControl getDevice() {
        return device;
    }

    private static String deviceToken(String token) {
        try {
            JSONObject json = new JSONObject(token);
            String value = json.optString("connectToken");
            if (TextUtils.isEmpty(value)) {
                Object info = json.opt("resultInfo");
                JSONObject result = info instanceof JSONObject ? (JSONObject) info
                        : new JSONObject(String.valueOf(info));
                value = result.optString("connectToken");
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }
}
