package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a vendor service, not served; no network,
 * no device). After start() it reports one fix, on the main thread, to each registered listener.
 * The fix is a setting: system property "yunsj.location" = "lat,lon,city,address" (bd09ll), by
 * default Beijing's centre. The city and address come only when the option asks for an address.
 */
public class LocationClient {
    private static final String FIX = System.getProperty("yunsj.location", "39.915119,116.403963,北京市,北京市东城区东长安街");

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
    }

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        String[] f = FIX.split(",", 4);
        BDLocation location = new BDLocation(Double.parseDouble(f[0]), Double.parseDouble(f[1]),
                option.needAddress ? f[2] : null, option.needAddress ? f[3] : null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
