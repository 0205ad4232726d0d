/*
 * Imitates the vePhone cloud-phone core with no network or pod: play only checks the config, adds
 * a placeholder View and fires the listener callbacks on the main looper, whereas the real SDK
 * connects to a remote pod and renders its video stream. The other calls only change fields that
 * the getters at the end read back.
 */
package com.volcengine.common.innerapi;

import android.content.ClipData;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.volcengine.androidcloud.common.model.RotationState;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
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
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;
import com.volcengine.cloudphone.gamepad.GamePadService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Volcengine vePhone SDK (not served): the core that would stream a remote pod.
 * There is no pod here. play() checks the credentials, puts a plain view in the config's container
 * and reports the start of the session on the main thread; the service calls act on the session and
 * are recorded, so their effect can be read back with the getters at the end. The core is also the
 * pod-control, user, clarity, clipboard, camera and audio service; the services it does not offer
 * are null.
 */
public class CloudManagerImpl implements CloudManager, PodControlService, UserService,
        StreamProfileManager, IClipBoardServiceManager, CameraManager, AudioService {
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_CONNECTED = 3;
    public static final int STATUS_PLAYING = 4;
    public static final int STATUS_PAUSED = 5;
    /** Reported to IPlayerListener.onError when a credential, the pod id or the container is missing. */
    public static final int ERROR_INVALID_PARAMS = 30001;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mStatus = STATUS_IDLE;
    /** Counts sessions; events of a session that was stopped or replaced are dropped. */
    private int mSession;
    private CloudConfig mConfig;
    private View mStreamView;
    private int mOrientation;
    private int mProfileId;
    private int mAutoRecycleTime;
    private int mNavBarStatus = -1;
    private boolean mAudioMuted;
    private boolean mVideoMuted;
    private boolean mInterceptTouch;
    private boolean mSendingAudio;
    private CameraId mCamera;
    private RemoteCameraRequestListener mCameraListener;
    private AudioControlListener mAudioListener;
    private List<LocalVideoStreamDescription> mEncoderConfig = new ArrayList<>();
    private final Set<StreamType> mPausedStreams = EnumSet.noneOf(StreamType.class);
    private final Map<String, Boolean> mSwitches = new HashMap<>();
    private final Map<String, Boolean> mControl = new HashMap<>();
    private final List<Integer> mKeyEvents = new ArrayList<>();
    private final List<String> mClipboard = new ArrayList<>();
    private final Set<String> mApps = new LinkedHashSet<>();

    @Override
    public void play(CloudConfig config, IPlayerListener listener, Map<String, Object> extra) {
        stop(true);
        final int session = ++mSession;
        String missing = missing(config);
        if (missing != null) {
            mMain.post(() -> {
                if (session == mSession) {
                    listener.onError(ERROR_INVALID_PARAMS, missing + " is empty");
                }
            });
            return;
        }
        mConfig = config;
        mStatus = STATUS_CONNECTING;
        mProfileId = config.videoStreamProfileId;
        mAutoRecycleTime = config.autoRecycleTime;
        mSwitches.put("vibrator", config.enableVibrator);
        Map<String, Object> info = extra == null ? new HashMap<>() : new HashMap<>(extra);
        info.put("podId", config.podId);
        info.put("productId", config.productId);
        mMain.post(() -> {
            if (session != mSession) {
                return;
            }
            mStreamView = new View(config.container.getContext());
            mStreamView.setBackgroundColor(0xFF263238);
            mStreamView.setContentDescription(config.podId);
            config.container.addView(mStreamView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mStatus = STATUS_CONNECTED;
            listener.onServiceInit();
            listener.onServiceInit(info);
            if (session != mSession) {
                return;
            }
            mStatus = STATUS_PLAYING;
            listener.onPlaySuccess(config.podId, 0);
            IStreamListener stream = config.streamListener;
            if (stream != null && session == mSession) {
                stream.onStreamStarted();
                stream.onFirstRemoteVideoFrame(config.podId);
                // The rotation is always 0 here, while the SDK reports the pod's actual screen
                // rotation.
                stream.onRotation(new RotationState(0));
            }
        });
    }

    private static String missing(CloudConfig config) {
        if (isEmpty(config.ak)) return "ak";
        if (isEmpty(config.sk)) return "sk";
        if (isEmpty(config.token)) return "token";
        if (isEmpty(config.userId)) return "userId";
        if (isEmpty(config.productId)) return "productId";
        if (isEmpty(config.podId)) return "podId";
        if (config.container == null) return "container";
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private boolean active() {
        return mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSED;
    }

    /** Posts a stream event of the running session; it is dropped if the session ends first. */
    private void postStreamEvent(boolean resumed) {
        final int session = mSession;
        final IStreamListener stream = mConfig.streamListener;
        if (stream != null) {
            mMain.post(() -> {
                if (session == mSession) {
                    if (resumed) {
                        stream.onStreamResumed();
                    } else {
                        stream.onStreamPaused();
                    }
                }
            });
        }
    }

    @Override
    public void stop(boolean release) {
        mSession++;
        if (mStreamView != null && mStreamView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mStreamView.getParent()).removeView(mStreamView);
        }
        mStreamView = null;
        mStatus = STATUS_IDLE;
        mCamera = null;
        mSendingAudio = false;
        mPausedStreams.clear();
    }

    @Override
    public void resetToken(String appId, String token, String roomId) {
        if (mConfig != null) {
            mConfig.token = token;
        }
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public void rotate(int orientation) {
        // Only stores the value; no view or pod is rotated, unlike the SDK.
        mOrientation = orientation;
    }

    @Override
    public boolean isPlaying() {
        return mStatus == STATUS_PLAYING;
    }

    @Override
    public int resumePlay() {
        if (mStatus != STATUS_PAUSED) {
            return -1;
        }
        mStatus = STATUS_PLAYING;
        postStreamEvent(true);
        return 0;
    }

    @Override
    public int pause() {
        if (mStatus != STATUS_PLAYING) {
            return -1;
        }
        mStatus = STATUS_PAUSED;
        postStreamEvent(false);
        return 0;
    }

    @Override
    public void muteAudio(boolean mute) {
        mAudioMuted = mute;
    }

    @Override
    public boolean isAudioMuted() {
        return mAudioMuted;
    }

    @Override
    public void muteVideo(boolean mute) {
        mVideoMuted = mute;
    }

    @Override
    public boolean isVideoMuted() {
        return mVideoMuted;
    }

    @Override
    public int pauseStream(StreamType streamType) {
        if (!active()) {
            return -1;
        }
        mPausedStreams.add(streamType);
        return 0;
    }

    @Override
    public int resumeStream(StreamType streamType) {
        if (!active()) {
            return -1;
        }
        mPausedStreams.remove(streamType);
        return 0;
    }

    @Override
    public int sendKeyEvent(int keyCode) {
        if (!active()) {
            return -1;
        }
        mKeyEvents.add(keyCode);
        return 0;
    }

    @Override
    public int sendKeyEvent(int keyCode, int action) {
        // Only key-down codes are recorded; any other action just returns 0 while a session is
        // active, whereas the SDK sends the event with its action to the pod.
        return action == KeyEvent.ACTION_DOWN ? sendKeyEvent(keyCode) : (active() ? 0 : -1);
    }

    @Override
    public void volumeUp() {
        sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
    }

    @Override
    public void volumeDown() {
        sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    @Override
    public String getDebugData() {
        return "status=" + mStatus + " podId=" + (mConfig == null ? "" : mConfig.podId)
                + " profileId=" + mProfileId;
    }

    @Override
    public int launchApp(String packageName) {
        if (!active()) {
            return -1;
        }
        mApps.add(packageName);
        return 0;
    }

    @Override
    public int closeApp(String packageName) {
        if (!active()) {
            return -1;
        }
        mApps.remove(packageName);
        return 0;
    }

    @Override
    public void turnOnMic() {
        mSwitches.put("mic", true);
    }

    @Override
    public void turnOffMic() {
        mSwitches.put("mic", false);
    }

    @Override
    public void enableMic(boolean enable) {
        mSwitches.put("mic", enable);
    }

    @Override
    public boolean isOpenMic() {
        return isSwitchOn("mic");
    }

    @Override
    public void enableAccelSensor(boolean enable) {
        mSwitches.put("accel", enable);
    }

    @Override
    public void enableGyroscopeSensor(boolean enable) {
        mSwitches.put("gyroscope", enable);
    }

    @Override
    public void enableGravitySensor(boolean enable) {
        mSwitches.put("gravity", enable);
    }

    @Override
    public void enableOrientationSensor(boolean enable) {
        mSwitches.put("orientation", enable);
    }

    @Override
    public void enableMagneticSensor(boolean enable) {
        mSwitches.put("magnetic", enable);
    }

    @Override
    public void enableVibrator(boolean enable) {
        mSwitches.put("vibrator", enable);
    }

    @Override
    public void enableLocationService(boolean enable) {
        mSwitches.put("location", enable);
    }

    @Override
    public void setInterceptTouchEvent(boolean enable) {
        mInterceptTouch = enable;
    }

    @Override
    public boolean isInterceptTouch() {
        return mInterceptTouch;
    }

    // PodControlService

    @Override
    public void setAutoRecycleTime(int seconds, SetAutoRecycleTimeCallback callback) {
        boolean done = active();
        if (done) {
            mAutoRecycleTime = seconds;
        }
        if (callback != null) {
            mMain.post(() -> callback.onResult(done ? 0 : -1, seconds));
        }
    }

    @Override
    public void setNavBarStatus(int status) {
        if (active()) {
            mNavBarStatus = status;
        }
    }

    // UserService

    @Override
    public void enableControl(String userId, boolean enable) {
        mControl.put(userId, enable);
    }

    // StreamProfileManager

    @Override
    public void switchVideoStreamProfileId(int profileId) {
        mProfileId = profileId;
    }

    // IClipBoardServiceManager

    @Override
    public void sendClipBoardMessage(ClipData clipData) {
        if (active() && clipData != null && clipData.getItemCount() > 0) {
            // Only the first item's text is kept, and nothing reaches a pod's clipboard as it
            // would with the SDK.
            mClipboard.add(String.valueOf(clipData.getItemAt(0).getText()));
        }
    }

    // CameraManager

    @Override
    public void setRemoteRequestListener(RemoteCameraRequestListener listener) {
        mCameraListener = listener;
    }

    @Override
    public void setVideoEncoderConfig(List<LocalVideoStreamDescription> descriptions) {
        mEncoderConfig = new ArrayList<>(descriptions);
    }

    @Override
    public void startVideoStream(CameraId cameraId) {
        if (active()) {
            // No camera is opened and no frames are sent, unlike the SDK, which streams the local
            // camera to the pod.
            mCamera = cameraId;
        }
    }

    @Override
    public void stopVideoStream() {
        mCamera = null;
    }

    // AudioService

    @Override
    public void setAudioControlListener(AudioControlListener listener) {
        mAudioListener = listener;
    }

    @Override
    public void startSendAudioStream() {
        // Only sets a flag; no microphone audio is captured or sent, unlike the SDK.
        mSendingAudio = active();
    }

    @Override
    public void stopSendAudioStream() {
        mSendingAudio = false;
    }

    // Services

    @Override
    public PodControlService getPodControlService() {
        return this;
    }

    @Override
    public UserService getUserService() {
        return this;
    }

    @Override
    public StreamProfileManager getClarityService() {
        return this;
    }

    @Override
    public IClipBoardServiceManager getClipBoardServiceManager() {
        return this;
    }

    @Override
    public CameraManager getCameraManager() {
        return this;
    }

    @Override
    public AudioService getAudioService() {
        return this;
    }

    @Override
    public AppGroundSwitchManager getAppGroundSwitchManager() {
        // This getter and the others below return null, so a caller has to check before using the
        // service; the SDK supplies service objects for a running session.
        return null;
    }

    @Override
    public GamePadService getGamePadService() {
        return null;
    }

    @Override
    public ICommonDataChannel getCommonDataChannel() {
        return null;
    }

    @Override
    public IMessageChannel getMessageChannel() {
        return null;
    }

    @Override
    public FileExchange getFileExchange() {
        return null;
    }

    @Override
    public LocalInputManager getInputMethodManager() {
        return null;
    }

    @Override
    public LocationService getLocationServiceImpl() {
        return null;
    }

    @Override
    public MultiMediaStreamService getMultiMediaStreamService() {
        return null;
    }

    @Override
    public VideoRenderModeManager getVideoRenderModeManager() {
        return null;
    }

    @Override
    public TouchEventService getTouchEventService() {
        return null;
    }

    @Override
    public SensorService getSensorService() {
        return null;
    }

    @Override
    public MediaStreamService getMediaStreamService() {
        return null;
    }

    @Override
    public PodAppService getPodAppService() {
        return null;
    }

    // What the session received, for reading back.

    /** The config of the last start. */
    public CloudConfig getConfig() {
        return mConfig;
    }

    /** The view the session renders in the container, or null when none runs. */
    public View getStreamView() {
        return mStreamView;
    }

    /** Key codes sent to the pod, volume keys included. */
    public List<Integer> getKeyEvents() {
        return new ArrayList<>(mKeyEvents);
    }

    /** Whether the user may control the pod, or null if never set. */
    public Boolean isControlEnabled(String userId) {
        return mControl.get(userId);
    }

    public int getVideoStreamProfileId() {
        return mProfileId;
    }

    public int getAutoRecycleTime() {
        return mAutoRecycleTime;
    }

    /** The last nav bar status set on the pod, or -1. */
    public int getNavBarStatus() {
        return mNavBarStatus;
    }

    /** The last orientation passed to rotate. */
    public int getOrientation() {
        return mOrientation;
    }

    /** Texts sent to the pod's clipboard. */
    public List<String> getClipBoardTexts() {
        return new ArrayList<>(mClipboard);
    }

    /** The camera streaming to the pod, or null. */
    public CameraId getCamera() {
        return mCamera;
    }

    public List<LocalVideoStreamDescription> getVideoEncoderConfig() {
        return new ArrayList<>(mEncoderConfig);
    }

    public boolean isSendingAudio() {
        return mSendingAudio;
    }

    /** Whether a switch ("mic", "vibrator", "location", a sensor name) is on. */
    public boolean isSwitchOn(String name) {
        return Boolean.TRUE.equals(mSwitches.get(name));
    }

    /** The listener the pod's camera requests go to. */
    public RemoteCameraRequestListener getRemoteCameraRequestListener() {
        return mCameraListener;
    }

    /** The listener the pod's microphone requests go to. */
    public AudioControlListener getAudioControlListener() {
        return mAudioListener;
    }
}
