/*
 * Imitates a gameboxlib device session without reaching a cloud phone: calls only add text lines
 * to the session list instead of going to the remote device, and startGame shows a black
 * placeholder View where the SDK shows the phone's video.
 */
package com.yd.elvetia.gameboxlib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mci.base.bean.AVEncodeParamsBean;
import com.yd.elvetia.gameboxlib.impl.model.GameQualityInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the gameboxlib SDK's device session (the Baidu cloud-phone SDK is not served, and
 * the vendor's cloud phone and its video cannot be reached). {@link #startGame} puts a plain view
 * into the container and reports connected (1001) on the main thread. Every other call is written
 * to {@link #getSession()}, one line a call, so what the app sends can be seen.
 */
public class DeviceControl {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> session = new ArrayList<>();
    private final String deviceToken;
    private SensorSamplerListener sensorSamplerListener;
    private PlayListener playListener;
    private View screen;

    DeviceControl(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * The parameters are ignored, and only the call is logged.
     */
    public void setAVEncodeParams(AVEncodeParamsBean params) {
        session.add("avEncodeParams");
    }

    public void registerSensorSamplerListener(SensorSamplerListener listener) {
        sensorSamplerListener = listener;
    }

    public void startGame(Activity activity, int containerId, APICallback<String> callback) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            main.post(() -> callback.onAPICallback(deviceToken, 196613));
            return;
        }
        screen = new View(activity);
        screen.setBackgroundColor(Color.BLACK);
        container.addView(screen, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        session.add("startGame");
        main.post(() -> callback.onAPICallback(deviceToken, 1001));
    }

    public void pause() {
        session.add("pause");
    }

    public void resume() {
        session.add("resume");
    }

    public void setVideoLevel(GameQualityInfo info) {
        session.add("videoLevel " + info);
    }

    public void setGamePadKey(int key) {
        session.add("gamePadKey " + key);
    }

    public void setPlayListener(PlayListener listener) {
        // The listener is stored but never called, so no ping, video-size or clipboard events
        // arrive, unlike in a live session.
        playListener = listener;
    }

    public void sendSensorInputData(int type, int keycode, float... values) {
        session.add("sensor " + type + " " + keycode + " " + Arrays.toString(values));
    }

    public void sendSensorInputData(int type, int keycode, byte[] values) {
        session.add("sensor " + type + " " + keycode + " " + Arrays.toString(values));
    }

    public void stopGame() {
        if (screen != null && screen.getParent() instanceof ViewGroup) {
            ((ViewGroup) screen.getParent()).removeView(screen);
        }
        screen = null;
        session.add("stopGame");
    }

    public void sendKeyEvent(int key) {
        session.add("key " + key);
    }

    public void sendKeyEvent(int action, int key) {
        session.add("key " + action + " " + key);
    }

    public void openCamera() {
        session.add("openCamera");
    }

    public void openMic() {
        session.add("openMic");
    }

    public void copyToRemote(byte[] bytes) {
        session.add("clipboard " + new String(bytes, StandardCharsets.UTF_8));
    }

    /** The calls made on this device, in order. */
    public List<String> getSession() {
        return session;
    }

    public interface SensorSamplerListener {
        void onSensorSamper(int sensorType, int sensorValue);
    }

    public interface PlayListener {
        void onPingUpdate(int ping);

        void onPingUpdate(int ping, int jitter);

        void onControlVideo(int vType, int state);

        void onScreenChange(int isLand);

        void onDecodeVideoType(int type);

        void onTouchEventData(int action, int pointerCount, int[] xValues, int[] yValues, float[] pressures, int downPress, int longPress);

        void onVideoSizeChanged(int width, int height);

        void onTelphoneCall(String number);

        void onPlayInfo(String message);

        void onOutputBright(float bright);

        boolean onNoOpsTimeout(int opId, long timeout);

        void onCopyToRemoteRes(int errorId);

        void onCopyFromRemote(String content);

        void onRequestPermission(String permission);

        void onScreenCapture(byte[] datas);
    }
}
