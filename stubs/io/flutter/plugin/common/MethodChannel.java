package io.flutter.plugin.common;

import io.flutter.plugins.upload.LogoutMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for Flutter's MethodChannel: the Flutter engine, the host, is not served.
 * It does the host's part of the calls the screens make: "logout" logs the user out,
 * so the open cloud-phone screens are told to close.
 */
public class MethodChannel {
    private final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        android.util.Log.i("MethodChannel", name + "." + method + "(" + arguments + ")");
        if ("logout".equals(method)) {
            EventBus.getDefault().post(new LogoutMessage());
        }
    }
}
