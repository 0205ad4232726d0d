package com.volcengine.common.innerapi;

import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudphone.apiservice.AppGroundSwitchManager;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.FileExchange;
import com.volcengine.cloudphone.apiservice.IClipBoardServiceManager;
import com.volcengine.cloudphone.apiservice.ICommonDataChannel;
import com.volcengine.cloudphone.apiservice.IMessageChannel;
import com.volcengine.cloudphone.apiservice.LocalInputManager;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.apiservice.MediaStreamService;
import com.volcengine.cloudphone.apiservice.MultiMediaStreamService;
import com.volcengine.cloudphone.apiservice.PodAppService;
import com.volcengine.cloudphone.apiservice.PodControlService;
import com.volcengine.cloudphone.apiservice.SensorService;
import com.volcengine.cloudphone.apiservice.StreamProfileManager;
import com.volcengine.cloudphone.apiservice.TouchEventService;
import com.volcengine.cloudphone.apiservice.UserService;
import com.volcengine.cloudphone.apiservice.VideoRenderModeManager;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.gamepad.GamePadService;

import java.util.Map;

/** Stand-in for the Volcengine vePhone SDK (not served): the loaded core, one session at a time. */
public interface CloudManager {
    void resetToken(String appId, String token, String roomId);

    int getStatus();

    void rotate(int orientation);

    boolean isPlaying();

    /** Starts a session; extra is handed to onServiceInit(Map) and may be null. */
    void play(CloudConfig config, IPlayerListener listener, Map<String, Object> extra);

    int resumePlay();

    int pause();

    void stop(boolean release);

    void muteAudio(boolean mute);

    int pauseStream(StreamType streamType);

    int resumeStream(StreamType streamType);

    boolean isAudioMuted();

    void muteVideo(boolean mute);

    boolean isVideoMuted();

    boolean isOpenMic();

    int sendKeyEvent(int keyCode);

    int sendKeyEvent(int keyCode, int action);

    String getDebugData();

    PodControlService getPodControlService();

    AppGroundSwitchManager getAppGroundSwitchManager();

    int launchApp(String packageName);

    int closeApp(String packageName);

    void turnOnMic();

    void turnOffMic();

    void enableMic(boolean enable);

    void enableAccelSensor(boolean enable);

    void enableGyroscopeSensor(boolean enable);

    void enableGravitySensor(boolean enable);

    void enableOrientationSensor(boolean enable);

    void enableMagneticSensor(boolean enable);

    void enableVibrator(boolean enable);

    void enableLocationService(boolean enable);

    IClipBoardServiceManager getClipBoardServiceManager();

    GamePadService getGamePadService();

    ICommonDataChannel getCommonDataChannel();

    IMessageChannel getMessageChannel();

    FileExchange getFileExchange();

    StreamProfileManager getClarityService();

    LocalInputManager getInputMethodManager();

    CameraManager getCameraManager();

    AudioService getAudioService();

    LocationService getLocationServiceImpl();

    MultiMediaStreamService getMultiMediaStreamService();

    VideoRenderModeManager getVideoRenderModeManager();

    TouchEventService getTouchEventService();

    UserService getUserService();

    SensorService getSensorService();

    MediaStreamService getMediaStreamService();

    PodAppService getPodAppService();

    void volumeUp();

    void volumeDown();

    void setInterceptTouchEvent(boolean enable);

    boolean isInterceptTouch();
}
