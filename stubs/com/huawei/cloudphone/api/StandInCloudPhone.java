package com.huawei.cloudphone.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Huawei cloud-phone SDK's session. The SDK connects to Huawei's servers, which
 * command a remote phone, and renders that phone's screen; it is not served and not rebuilt here.
 * This plain stand-in lets the screen run: startCloudPhone checks the connection parameters, shows a
 * plain view in the container in place of the picture and reports the SDK's states to the listeners;
 * what the screen sends (start parameters, media config, clipboard, keys) is kept so that it can be seen.
 * One session runs at a time: startCloudPhone throws while another instance's session is up.
 * Listeners are called on the main thread.
 */
public class StandInCloudPhone implements ICloudPhone {
    public static final int STATE_DEINIT = 0x0001;
    public static final int STATE_INIT = 0x0002;
    public static final int STATE_PICTURE_SHOWN = 2048;
    public static final int STATE_CONNECT_FAILED = 769;
    public static final int STATE_BACK_HOME = 6400;
    private static final String[] REQUIRED = {"ip", "port", "session_id", "ticket"};
    private static StandInCloudPhone current;
    private static StandInCloudPhone running;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> mediaConfig = new HashMap<>();
    private final List<Integer> keys = new ArrayList<>();
    private volatile int state = STATE_DEINIT;
    private int session;
    private int rtt;
    private byte[] clipboard;
    private Map<String, String> params;
    private CloudPhoneParas.DisplayMode displayMode;
    private View picture;
    private CloudPhoneStateListener stateListener;
    private CloudPhoneOrientationChangeListener orientationListener;
    private CloudPhoneClipboardListener clipboardListener;

    StandInCloudPhone() {
        current = this;
    }

    /** The session made last, to look at what the screen sent. */
    public static StandInCloudPhone current() {
        return current;
    }

    @Override
    public void init(Context context, CloudPhoneParas.DevType devType) {
        state = STATE_INIT;
    }

    @Override
    public void deinit() {
        if (state == STATE_DEINIT) {
            return;
        }
        exitCloudPhone();
        state = STATE_DEINIT;
        report(STATE_DEINIT, "deinit");
    }

    @Override
    public void setDisplayMode(CloudPhoneParas.DisplayMode mode) {
        displayMode = mode;
    }

    @Override
    public void setMediaConfig(Map<String, String> config) {
        mediaConfig.putAll(config);
    }

    @Override
    public void startCloudPhone(Activity activity, ViewGroup container, Map<String, String> params) {
        if (state == STATE_DEINIT) {
            throw new IllegalStateException("init() first");
        }
        if (running != null && running != this) {
            throw new IllegalStateException("another cloud phone session is running");
        }
        this.params = new HashMap<>(params);
        final int id = ++session;
        for (String key : REQUIRED) {
            if (TextUtils.isEmpty(params.get(key))) {
                state = STATE_CONNECT_FAILED;
                report(STATE_CONNECT_FAILED, "missing " + key);
                return;
            }
        }
        running = this;
        final long start = SystemClock.uptimeMillis();
        main.post(() -> {
            if (id != session) {
                return;
            }
            picture = new View(activity);
            picture.setBackgroundColor(0xFF202830);
            picture.setFocusable(true);
            picture.setFocusableInTouchMode(true);
            // The SDK's view takes the key events and sends them to the cloud phone; the cloud
            // phone stays on its home screen, where BACK sends it to the background (6400).
            picture.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    keys.add(keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        report(STATE_BACK_HOME, "back home");
                    }
                }
                return true;
            });
            container.addView(picture, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            picture.requestFocus();
            rtt = (int) (SystemClock.uptimeMillis() - start);
            state = STATE_PICTURE_SHOWN;
            deliverState(STATE_PICTURE_SHOWN, "picture shown");
            if (orientationListener != null) {
                orientationListener.onOrientationChange(landscape() ? 8 : 0);
            }
        });
    }

    private boolean landscape() {
        try {
            return Integer.parseInt(mediaConfig.get("physical_width"))
                    > Integer.parseInt(mediaConfig.get("physical_height"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void exitCloudPhone() {
        if (state == STATE_DEINIT) {
            return;
        }
        session++;
        if (running == this) {
            running = null;
        }
        if (picture != null && picture.getParent() != null) {
            View view = picture;
            ViewGroup container = (ViewGroup) view.getParent();
            main.post(() -> container.removeView(view));
        }
        picture = null;
        if (state != STATE_INIT) {
            state = STATE_INIT;
            report(STATE_INIT, "exit");
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getRtt() {
        return state == STATE_PICTURE_SHOWN ? rtt : 0;
    }

    @Override
    public void sendClipboardData(byte[] data) {
        if (state != STATE_PICTURE_SHOWN) {
            return;
        }
        clipboard = data.clone();
        final int id = session;
        main.post(() -> {
            if (id == session && clipboardListener != null) {
                clipboardListener.onClipboardChange(data.clone());
            }
        });
    }

    /** The cloud side reports a state to the screen (the connection, the session, the cloud app). */
    public void report(int code, String msg) {
        final CloudPhoneStateListener listener = stateListener;
        main.post(() -> {
            if (listener != null) {
                listener.onNotify(code, msg);
            }
        });
    }

    private void deliverState(int code, String msg) {
        if (stateListener != null) {
            stateListener.onNotify(code, msg);
        }
    }

    /** The cloud phone turns (0 portrait, 8 landscape, ...) and tells the screen. */
    public void rotate(int orientation) {
        main.post(() -> {
            if (orientationListener != null) {
                orientationListener.onOrientationChange(orientation);
            }
        });
    }

    @Override
    public void registerCloudPhoneStateListener(CloudPhoneStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void registerOnOrientationChangeListener(CloudPhoneOrientationChangeListener listener) {
        orientationListener = listener;
    }

    @Override
    public void registerCloudAppDataListener(CloudAppDataListener listener) {
        // The stand-in's cloud phone runs no app that sends data.
    }

    @Override
    public void registerClipboardListener(CloudPhoneClipboardListener listener) {
        clipboardListener = listener;
    }

    /** The parameters of the last startCloudPhone. */
    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getMediaConfig() {
        return mediaConfig;
    }

    /** What the cloud phone's clipboard holds, as last sent. */
    public byte[] getClipboard() {
        return clipboard;
    }

    /** The key codes the cloud phone received. */
    public List<Integer> getKeys() {
        return keys;
    }

    public CloudPhoneParas.DisplayMode getDisplayMode() {
        return displayMode;
    }
}
