/*
 * Exposes a process-wide singleton front end for a cloud phone session that hands its work to a
 * CloudManager loaded through the SDK plugin service. init builds an InitHelper once; when the
 * helper reports success, onInitSucceed loads the manager, stores it in mImpl and notifies the
 * listeners queued by addCloudCoreManagerListener. start plays at once if mImpl is set; otherwise
 * it registers a callback with the helper so that play runs after preparation. The other instance
 * methods pass their calls to mImpl. While it is still null they do nothing or return a fixed
 * fallback: -1, null, false, an empty string or IDLE.
 */
package com.volcengine.phone;

import android.content.Context;
import android.util.Pair;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.androidcloud.common.log.AcLogConfigSource;
import com.volcengine.androidcloud.common.log.AcTargetType;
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
import com.volcengine.cloudphone.apiservice.outinterface.ICloudCoreManagerStatusListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.InitListener;
import com.volcengine.cloudphone.gamepad.GamePadService;
import com.volcengine.common.InitHelper;
import com.volcengine.common.SDKContext;
import com.volcengine.common.contant.CommonConstants;
import com.volcengine.common.innerapi.CloudManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VePhoneEngine {
    /**
     * Holds listeners that subscribed before the core manager existed. It is a copy-on-write list,
     * so the loop in onInitSucceed iterates over a snapshot even if listeners are added or removed
     * while it runs.
     */
    private final List<ICloudCoreManagerStatusListener> mCloudCoreManagerStatusListeners = new CopyOnWriteArrayList<>();
    static final String TAG = "VePhoneEngine";
    /**
     * Reported by getStatus while no core manager has been loaded, so callers can tell an
     * uninitialised engine from any status the manager itself returns.
     */
    public static final int IDLE = 1;
    /**
     * Stays null until the plugin class is loaded on init success. Every forwarding method checks
     * it first, which is why calls made before initialization finishes are ignored or get fallback
     * values rather than throwing.
     */
    private CloudManager mImpl;
    private InitHelper mInitHelper;
    /**
     * Passed to the InitHelper when it is constructed. Nothing in this class changes it, so it
     * must be set before init runs to have any effect.
     */
    private Boolean mSupportMultiProcess = false;

    public static VePhoneEngine getInstance() {
        return InstanceHolder.instance;
    }

    public static void setHttpPolicy(int httpPolicy) {
        SDKContext.setHttpPolicy(httpPolicy);
    }

    /**
     * Alias of init that carries no deprecation mark.
     */
    public void prepare(Context context) {
        init(context);
    }

    @Deprecated
    public void init(Context context) {
        // Makes init idempotent: a second call, even with a different Context, keeps the first
        // helper and its listener.
        if (mInitHelper != null) {
            return;
        }
        mInitHelper = new InitHelper(context, 2, getSDKVersion(), getSDKVersion(),
                mSupportMultiProcess,
                new InitListener() {
                    @Override
                    public void initSuccess() {
                        AcLog.d(TAG, "download success");
                        onInitSucceed();
                    }

                    @Override
                    public void initFail(int code, String msg) {
                        // A failed first initialization is only logged here. Recovery happens when
                        // start later sees the failed status and asks the helper to retry.
                        AcLog.d(TAG, "first download fail");
                    }
                });
    }

    private void onInitSucceed() {
        // Guards against a repeated success callback, which would otherwise replace the manager
        // and notify the listeners a second time.
        if (mImpl != null) {
            return;
        }
        // Loads the manager implementation by the class name in CommonConstants through the plugin
        // service, rather than constructing it directly. The cast assumes the loaded object
        // implements CloudManager.
        CloudManager cloudManager = (CloudManager) SDKContext.getPluginService()
                .loadClass(CommonConstants.CloudManagerImpl, 2);

        initCoreManager(cloudManager);
        // Each queued listener receives onInitialed and then onPrepared back to back, the same
        // order addCloudCoreManagerListener uses for listeners added later.
        for (ICloudCoreManagerStatusListener coreManagerStatusListener : mCloudCoreManagerStatusListeners) {
            coreManagerStatusListener.onInitialed();
            coreManagerStatusListener.onPrepared();
        }
        // Clearing the queue after notifying means no listener is told twice. Listeners added from
        // now on take the direct path because mImpl is set.
        mCloudCoreManagerStatusListeners.clear();
    }

    private void initCoreManager(CloudManager manager) {
        mImpl = manager;
        AcLog.d(TAG, "init success");
        SDKContext.getMonitorService().reportOnlyEvent("event_initSuccess");
    }

    public void resetToken(String appId, String token, String roomId) {
        if (mImpl != null) {
            mImpl.resetToken(appId, token, roomId);
        }
    }

    public int getStatus() {
        return mImpl == null ? IDLE : mImpl.getStatus();
    }

    public String getDeviceId() {
        return SDKContext.getDid();
    }

    public void rotate(int rotation) {
        if (mImpl != null) {
            mImpl.rotate(rotation);
        }
    }

    public boolean isPlaying() {
        return mImpl != null && mImpl.isPlaying();
    }

    public void start(PhonePlayConfig config, IPlayerListener playerListener) {
        // Runs before anything else, so any check SDKContext makes on the init state applies even
        // when mImpl is already present. The config and its cloud config must not be null, because
        // the app id is read from them for the report.
        SDKContext.checkInitState();
        SDKContext.getMonitorService().reportCategory("event_startByUser",
                Collections.singletonMap("appId", config.getCloudConfig().getAppId()));
        if (mImpl != null) {
            AcLog.d(TAG, "phone play");
            mImpl.play(config.getCloudConfig(), playerListener, null);
        } else {
            // Until the manager is loaded, mInitHelper must already exist, which means init or
            // prepare was called earlier. The callback replaces direct playback and is driven by
            // the helper.
            mInitHelper.setPlayListener(new InitHelper.StartCallBack() {
                // Captured when start builds the callback, so the delay reported later measures
                // the wait from start to preparation. For example, start at 1000 ms and prepare at
                // 1350 ms report an initDelayTime of 350.
                final long startTime = System.currentTimeMillis();
                @Override
                public void onPrepareStart() {
                    AcLog.d(TAG, "phone play");
                    long initDelayTime = System.currentTimeMillis() - startTime;
                    SDKContext.getMonitorService().reportCategory("event_startDelay",
                            Collections.singletonMap("initDelayTime", initDelayTime));
                    // Rechecked because the helper can signal preparation without the success path
                    // having stored a manager; in that case only an error is logged and playback
                    // never begins.
                    if (mImpl != null) {
                        mImpl.play(config.getCloudConfig(), playerListener, null);
                    } else {
                        AcLog.e(TAG, "mImpl is empty");
                    }
                }

                @Override
                public void onFail(int error, String msg) {
                    // Failure handling is posted to the main thread, so playerListener.onError
                    // runs there whatever thread the helper reported from, after the error is sent
                    // to the monitor service.
                    SDKContext.getExecutorsService().executeMain(() -> {
                        Pair<Integer, String> info = Pair.create(error, msg);
                        SDKContext.getMonitorService().reportError("event_initFail", info.first, info.second, -1, "", "error");
                        playerListener.onError(info.first, info.second);
                    });
                }
            });

            // 初始化失败时重试
            if (mInitHelper.getInitStatus() == 2) {
                mInitHelper.retryInit();
            }
        }
    }

    public int resume() {
        return mImpl == null ? -1 : mImpl.resumePlay();
    }

    public int pause() {
        return mImpl == null ? -1 : mImpl.pause();
    }

    public void stop() {
        // Drops any start callback still held by the init helper before stopping an active
        // session. With neither a helper nor a manager, stop does nothing.
        if (mInitHelper != null) {
            mInitHelper.clearPlayerListener();
        }
        if (mImpl != null) {
            mImpl.stop(true);
        }
    }

    public void muteAudio(boolean mute) {
        if (mImpl != null) {
            mImpl.muteAudio(mute);
        }
    }

    public int pause(StreamType streamType) {
        return mImpl == null ? -1 : mImpl.pauseStream(streamType);
    }

    public int resume(StreamType streamType) {
        return mImpl == null ? -1 : mImpl.resumeStream(streamType);
    }

    public boolean isAudioMuted() {
        return mImpl != null && mImpl.isAudioMuted();
    }

    public void muteVideo(boolean mute) {
        if (mImpl != null) {
            mImpl.muteVideo(mute);
        }
    }

    public boolean isVideoMuted() {
        return mImpl != null && mImpl.isVideoMuted();
    }

    public boolean isOpenMic() {
        return mImpl != null && mImpl.isOpenMic();
    }

    public int sendKeyEvent(int keyId) {
        return mImpl == null ? -1 : mImpl.sendKeyEvent(keyId);
    }

    public int sendKeyEvent(int keyId, int action) {
        return mImpl == null ? -1 : mImpl.sendKeyEvent(keyId, action);
    }

    public String getDebugData() {
        return mImpl == null ? "" : mImpl.getDebugData();
    }

    public PodControlService getPodControlService() {
        return mImpl == null ? null : mImpl.getPodControlService();
    }

    public AppGroundSwitchManager getAppGroundSwitchManager() {
        return mImpl == null ? null : mImpl.getAppGroundSwitchManager();
    }

    public int launchApp(String pkgName) {
        return mImpl == null ? -1 : mImpl.launchApp(pkgName);
    }

    public int closeApp(String pkgName) {
        return mImpl == null ? -1 : mImpl.closeApp(pkgName);
    }

    @Deprecated
    public void turnOnMic() {
        if (mImpl != null) {
            mImpl.turnOnMic();
        }
    }

    @Deprecated
    public void turnOffMic() {
        if (mImpl != null) {
            mImpl.turnOffMic();
        }
    }

    public void enableMic(boolean enable) {
        if (mImpl != null) {
            mImpl.enableMic(enable);
        }
    }

    public boolean isEnableMic() {
        // Returns the same value as isOpenMic, read from the manager's isOpenMic.
        return mImpl != null && mImpl.isOpenMic();
    }

    @Deprecated
    public void enableAccelSensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableAccelSensor(enable);
        }
    }

    @Deprecated
    public void enableGyroscopeSensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableGyroscopeSensor(enable);
        }
    }

    @Deprecated
    public void enableGravitySensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableGravitySensor(enable);
        }
    }

    @Deprecated
    public void enableOrientationSensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableOrientationSensor(enable);
        }
    }

    @Deprecated
    public void enableMagneticSensor(boolean enable) {
        if (mImpl != null) {
            mImpl.enableMagneticSensor(enable);
        }
    }

    public void enableVibrator(boolean enable) {
        if (mImpl != null) {
            mImpl.enableVibrator(enable);
        }
    }

    @Deprecated
    public void enableLocationService(boolean enable) {
        if (mImpl != null) {
            mImpl.enableLocationService(enable);
        }
    }

    public IClipBoardServiceManager getClipBoardServiceManager() {
        return mImpl == null ? null : mImpl.getClipBoardServiceManager();
    }

    public GamePadService getGamePadService() {
        return mImpl == null ? null : mImpl.getGamePadService();
    }

    @Deprecated
    public ICommonDataChannel getCommonDataChannel() {
        return mImpl == null ? null : mImpl.getCommonDataChannel();
    }

    public IMessageChannel getMessageChannel() {
        return mImpl == null ? null : mImpl.getMessageChannel();
    }

    public FileExchange getFileExchange() {
        return mImpl == null ? null : mImpl.getFileExchange();
    }

    public StreamProfileManager getClarityService() {
        return mImpl == null ? null : mImpl.getClarityService();
    }

    public StreamProfileManager getStreamProfileManager() {
        // Returns the same object as getClarityService: both read the manager's getClarityService.
        return mImpl == null ? null : mImpl.getClarityService();
    }

    public LocalInputManager getLocalInputManager() {
        // Backed by the manager's input method manager under the LocalInputManager type.
        return mImpl == null ? null : mImpl.getInputMethodManager();
    }

    public static String getSDKVersion() {
        return "1.62.0";
    }

    public static String getBuildTime() {
        return "1757363601532";
    }

    /**
     * 如果SDK未初始化，会在初始化完毕后，回调
     */
    public void addCloudCoreManagerListener(ICloudCoreManagerStatusListener listener) {
        if (mImpl != null) {
            listener.onInitialed();
            listener.onPrepared();
        } else {
            mCloudCoreManagerStatusListeners.add(listener);
        }
    }

    public void removeCloudCoreManagerListener(ICloudCoreManagerStatusListener listener) {
        // Only affects listeners still waiting; one that has already been notified was never
        // stored or has been cleared.
        mCloudCoreManagerStatusListeners.remove(listener);
    }

    public CameraManager getCameraManager() {
        return mImpl == null ? null : mImpl.getCameraManager();
    }

    public AudioService getAudioService() {
        return mImpl == null ? null : mImpl.getAudioService();
    }

    public LocationService getLocationService() {
        return mImpl == null ? null : mImpl.getLocationServiceImpl();
    }

    public MultiMediaStreamService getMultiMediaStreamService() {
        return mImpl == null ? null : mImpl.getMultiMediaStreamService();
    }

    public VideoRenderModeManager getVideoRenderModeManager() {
        return mImpl == null ? null : mImpl.getVideoRenderModeManager();
    }

    public TouchEventService getTouchEventService() {
        return mImpl == null ? null : mImpl.getTouchEventService();
    }

    public UserService getUserService() {
        return mImpl == null ? null : mImpl.getUserService();
    }

    public SensorService getSensorService() {
        return mImpl == null ? null : mImpl.getSensorService();
    }

    public MediaStreamService getMediaStreamService() {
        return mImpl == null ? null : mImpl.getMediaStreamService();
    }

    public PodAppService getPodAppService() {
        return mImpl == null ? null : mImpl.getPodAppService();
    }

    public void volumeUp() {
        if (mImpl != null) {
            mImpl.volumeUp();
        }
    }

    public void volumeDown() {
        if (mImpl != null) {
            mImpl.volumeDown();
        }
    }

    public static void setDebug(boolean debugValue) {
        // Debug applies process-wide to the SDK context and to the compile-config log source. It
        // is static, so it can be set before getInstance or init.
        SDKContext.setDebug(debugValue);
        AcLog.setDebug(AcLogConfigSource.CompileConfig, debugValue);
        // Logs always go to local storage. Debug mode ORs in the logging target bit, so turning
        // debug off removes only that extra target.
        AcLog.setTargets(debugValue ? (AcTargetType.LocalStorageTarget.getValue() | AcTargetType.LoggingTarget.getValue()) : AcTargetType.LocalStorageTarget.getValue());
    }

    public void setInterceptTouchEvent(boolean enable) {
        if (mImpl != null) {
            mImpl.setInterceptTouchEvent(enable);
        }
    }

    public boolean isInterceptTouch() {
        return mImpl != null && mImpl.isInterceptTouch();
    }

    /**
     * The JVM initializes this holder class once, on its first use in getInstance, so the single
     * engine is created lazily without explicit locking.
     */
    private static class InstanceHolder {
        static VePhoneEngine instance = new VePhoneEngine();
    }
}
