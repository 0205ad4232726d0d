/*
 * Reads the channel name from the manifest meta-data through the package manager and returns an
 * empty string when none can be read.
 */
package io.flutter.plugins.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

/**
 * The app's distribution channel.
 */
public class ChannelUtil {

    private static final String KEY = "CHANNEL";

    /**
     * @return the application meta-data "CHANNEL" of the manifest, or "" when it has none
     */
    public static String getChannelName() {
        try {
            ApplicationInfo info = Utils.getApp().getPackageManager()
                    .getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_META_DATA);
            // The value is read with get rather than getString and passed through String.valueOf,
            // so a number in the meta-data such as 1001 comes back as "1001".
            if (info.metaData != null && info.metaData.get(KEY) != null) {
                return String.valueOf(info.metaData.get(KEY));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }
}
