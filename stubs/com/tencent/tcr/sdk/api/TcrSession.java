package com.tencent.tcr.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent's TCR session (the SDK is not served, and the vendor's cloud phones cannot
 * be reached). A new session reports STATE_INITED to its observer; {@link #access} then reports
 * STATE_CONNECTED, and {@link #release} STATE_CLOSED, all on the main thread. Key presses and the
 * other calls are written to {@link #getCalls()}, one line a call.
 */
public class TcrSession {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> calls = new ArrayList<>();
    private final Observer observer;
    private final Keyboard keyboard = new Keyboard();
    private boolean connected;
    private boolean released;

    TcrSession(Observer observer) {
        this.observer = observer;
        report(Event.STATE_INITED, "");
    }

    public boolean access(List<String> instanceIds, boolean groupControl) {
        if (released || connected || instanceIds == null || instanceIds.isEmpty()) {
            return false;
        }
        connected = true;
        calls.add("access " + instanceIds);
        report(Event.STATE_CONNECTED, "");
        return true;
    }

    public CustomDataChannel createCustomDataChannel(int port, String type, CustomDataChannel.Observer observer) {
        CustomDataChannel channel = new CustomDataChannel(port, type);
        calls.add("channel " + channel);
        main.post(() -> {
            if (connected && !released) {
                observer.onConnected(port);
            } else {
                observer.onError(port, -1, "session not connected");
            }
        });
        return channel;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void release() {
        if (!released) {
            released = true;
            connected = false;
            calls.add("release");
            report(Event.STATE_CLOSED, "");
        }
    }

    /** The calls made on this session, in order. */
    public List<String> getCalls() {
        return calls;
    }

    private void report(Event event, Object msg) {
        if (observer != null) {
            main.post(() -> observer.onEvent(event, msg));
        }
    }

    public class Keyboard {
        public void onKeyboard(int keycode, boolean down) {
            calls.add("key " + keycode + (down ? " down" : " up"));
        }
    }

    public interface Observer {
        void onEvent(Event event, Object msg);
    }

    public enum Event {
        STATE_INITED,
        STATE_CONNECTED,
        STATE_RECONNECTING,
        STATE_CLOSED,
        INPUT_STATE_CHANGE,
        SCREEN_CONFIG_CHANGE
    }
}
