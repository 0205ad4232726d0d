/*
 * One shared channel object sends shell command strings to the connected cloud phone. sendCmd
 * passes the text to the inherited send and returns its result unchanged.
 */
package io.flutter.plugins.util;

import com.aliyun.wuying.aspsdk.aspengine.LyncChannel;

/**
 * The app's LYNC channel to the Aliyun cloud phone: adb shell commands such as
 * "input keyevent KEYCODE_BACK". One instance, added to each new session's engine.
 */
public class AspAdbUtil extends LyncChannel {

    private static final AspAdbUtil INSTANCE = new AspAdbUtil();

    /**
     * Private, so that every session uses the single instance.
     */
    private AspAdbUtil() {
    }

    public static AspAdbUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a shell command to the cloud phone of the current session.
     *
     * @return false when no session is connected
     */
    public boolean sendCmd(String cmd) {
        return send(cmd);
    }
}
