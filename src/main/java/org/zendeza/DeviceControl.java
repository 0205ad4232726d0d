/*
 * Abstract so that CloudPhoneManager can return any back end through one type. The three nested
 * interfaces carry what the cloud phone sends back: session events, sensor requests and clipboard
 * answers. The abstract methods carry what goes to it: keys, navigation events, sensor data,
 * clipboard text, files, video level, timeouts and camera pushes. A listener or callback set
 * through the setters and register call is how a back end reaches the screen.
 */
package org.zendeza;

import android.app.Activity;
import android.net.Uri;

import org.zendeza.event.ControlEvent;

/**
 * A cloud-phone session, whatever the back end. Got from CloudPhoneManager; startCloudPhone
 * connects and reports through the ApiCallback, stopGame ends the session.
 */
public abstract class DeviceControl {

    /** Events of a running session (ping, screen, clipboard, permission requests). */
    public interface CloudPhoneListener {
        /**
         * Both ping overloads sit in one interface, so a listener must implement each of them even
         * if its back end reports only one.
         */
        void onPingUpdate(int ping);

        void onPingUpdate(int ping, int jitter);

        void onControlVideo(int vType, int state);

        void onScreenChange(int isLand);

        void onTouchEventData(int action, int pointerCount, int[] xValues, int[] yValues, float[] pressures, int downPress, int longPress);

        void onVideoSizeChanged(int width, int height);

        void onPlayInfo(String message);

        void onOutputBright(float bright);

        /**
         * The only listener method that returns a value, so the back end gets an answer from the
         * listener about a no-operation timeout, not just a notice.
         */
        boolean onNoOpsTimeout(int opId, long timeout);

        void onCopyToRemoteRes(int errorId);

        void onCopyFromRemote(String content);

        void onRequestPermission(String permission);

        void onScreenCapture(byte[] datas);
    }

    /** The cloud phone asks for one of this phone's sensors (e.g. 211 microphone, 212 camera). */
    public interface SensorSamplerListener {
        void onSensorSamper(int sensorType, int sensorValue);
    }

    /** The cloud phone's clipboard text, as answered to getClipboard. */
    public interface ClipboardCallback {
        void onClipboard(String text);
    }

    public abstract void startCloudPhone(Activity activity, int containerId, ApiCallback<String> callBack, String url, String token, String accessToken, String instanceId);

    public abstract void reboot();

    public abstract void pause();

    public abstract void resume();

    public abstract String getPhoneType();

    public abstract void setVideoLevel(int width, int height, int bitrate);

    public abstract void setControlEvent(ControlEvent controlEvent);

    public abstract void enableAVTrans(boolean enable);

    public abstract void setTimeout(int timeout);

    public abstract void setCloudPhoneListener(CloudPhoneListener listener);

    public abstract void setClipboardListener(ClipboardCallback clipboardCallback);

    public abstract void registerSensorSamplerListener(SensorSamplerListener listener);

    public abstract void sendSensorInputData(int type, int keycode, float... values);

    public abstract void sendSensorInputData(int type, int keycode, byte[] values);

    public abstract void stopGame();

    public abstract void reConnectSServer();

    public abstract void sendKeyEvent(int key);

    public abstract void sendKeyEvent(int action, int keycode);

    public abstract void pushNv12(int length);

    public abstract void pushRtc(boolean front);

    public abstract void sendClipboard(String text);

    public abstract void getClipboard();

    public abstract void sendFile(Uri uri);

    public abstract void copyToRemote(byte[] bytes);

    public abstract boolean isReleased();
}
