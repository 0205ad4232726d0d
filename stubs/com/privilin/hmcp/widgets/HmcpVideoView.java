package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the player view.
 * There is no cloud phone here. play(Bundle) checks the user (setUserInfo) and the Bundle's
 * credentials and opens a session: the listener gets status 1 (ready to play), or status -1 with
 * the missing item under "data". play() then starts the stream: the view turns a plain colour and
 * the listener gets the "play" scene, onSuccess and the "firstFrameArrival" scene. Keys, ws
 * messages and resolution switches reach the session, which records them (getSession()). Events
 * come on the main thread.
 */
public class HmcpVideoView extends View {
    public static final int STATUS_READY = 1;
    public static final int STATUS_ERROR = -1;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private HmcpPlayerListener mPlayerListener;
    private OnSendWsMessageListener mWsListener;
    private UserInfo mUserInfo;
    private volatile Session mSession;

    public HmcpVideoView(Context context) {
        super(context);
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mPlayerListener = listener;
    }

    /** The listener of sendWsMessage calls that pass none. */
    public void setOnSendWsMessageListener(OnSendWsMessageListener listener) {
        mWsListener = listener;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /** Opens a session for the Bundle's cloud phone, ending the one before. */
    public void play(Bundle bundle) {
        release();
        String cloudId = bundle.getString("key_cloudphone_id");
        String cToken = bundle.getString("key_cloudphone_token", bundle.getString("cToken"));
        String missing = mUserInfo == null || TextUtils.isEmpty(mUserInfo.userId) ? "userId"
                : TextUtils.isEmpty(mUserInfo.userToken) ? "userToken"
                : TextUtils.isEmpty(cToken) ? "key_cloudphone_token"
                : TextUtils.isEmpty(cloudId) ? "key_cloudphone_id" : null;
        if (missing != null) {
            postStatus(STATUS_ERROR, missing + " is missing");
            return;
        }
        mSession = new Session(cloudId, mUserInfo.userId, bundle.getString("appName"),
                HmcpManager.getInstance().getResolutionDatas().get(0));
        mSession.cToken = cToken;
        postStatus(STATUS_READY, cloudId);
    }

    /** Starts the stream of the open session. */
    public void play() {
        final Session session = mSession;
        if (session == null || session.requested) {
            return;
        }
        session.requested = true;
        final long requestedAt = SystemClock.uptimeMillis();
        mMain.post(() -> {
            if (mSession != session) {
                return;
            }
            session.netDelay = (int) (SystemClock.uptimeMillis() - requestedAt);
            session.started = true;
            setBackgroundColor(0xFF263238);
            if (mPlayerListener == null) {
                return;
            }
            mPlayerListener.onSceneChanged(scene("play"));
            if (mSession == session) {
                mPlayerListener.onSuccess();
            }
            if (mSession == session) {
                mPlayerListener.onSceneChanged(scene("firstFrameArrival"));
            }
        });
    }

    public boolean sendWsMessage(String message, WsMessageType type, OnSendWsMessageListener listener) {
        final OnSendWsMessageListener target = listener != null ? listener : mWsListener;
        Session session = mSession;
        final boolean sent = session != null && session.started;
        if (sent) {
            session.wsMessages.computeIfAbsent(type, t -> new ArrayList<>()).add(message);
        }
        if (target != null) {
            mMain.post(() -> {
                if (sent) {
                    target.sendWsMessageSuccess();
                } else {
                    target.sendWsMessageFail("not connected");
                }
            });
        }
        return sent;
    }

    public void sendKeyEvent(KeyType keyType) {
        Session session = mSession;
        if (session != null && session.started) {
            session.keys.add(keyType);
        }
    }

    /** Switches the stream to the given resolution; false without a session or resolution. */
    public boolean onSwitchResolution(int level, ResolutionInfo resolutionInfo, int rate) {
        Session session = mSession;
        if (session == null || resolutionInfo == null) {
            return false;
        }
        session.resolution = resolutionInfo;
        return true;
    }

    /** The stream's delay, or null before it has started. May be called from any thread. */
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        Session session = mSession;
        return session == null || !session.started ? null : new VideoDelayInfo(session.netDelay);
    }

    public void onStart() {
        setPaused(false);
    }

    public void onRestart(int delayTime) {
        setPaused(false);
    }

    public void onResume() {
        setPaused(false);
    }

    public void onPause() {
        setPaused(true);
    }

    public void onStop() {
        setPaused(true);
    }

    /** Ends the session. */
    public void onDestroy() {
        release();
    }

    /** The open session, or null. */
    public Session getSession() {
        return mSession;
    }

    private void setPaused(boolean paused) {
        Session session = mSession;
        if (session != null) {
            session.paused = paused;
        }
    }

    private void release() {
        mSession = null;
        mMain.removeCallbacksAndMessages(null);
        setBackground(null);
    }

    private void postStatus(int status, String data) {
        final Session session = mSession;
        final String json = json(StatusCallbackUtil.STATUS, status, "data", data);
        mMain.post(() -> {
            if (mSession == session && mPlayerListener != null) {
                mPlayerListener.HmcpPlayerStatusCallback(json);
            }
        });
    }

    private static String scene(String sceneId) {
        return json("sceneId", sceneId, null, null);
    }

    private static String json(String key, Object value, String key2, Object value2) {
        try {
            JSONObject object = new JSONObject().put(key, value);
            if (key2 != null) {
                object.put(key2, value2);
            }
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** One cloud phone's session and what reached it. */
    public static class Session {
        private final String cloudId;
        private final String userId;
        private final String appName;
        private String cToken;
        private volatile ResolutionInfo resolution;
        private volatile boolean requested;
        private volatile boolean started;
        private volatile boolean paused;
        private volatile int netDelay;
        private final List<KeyType> keys = new ArrayList<>();
        private final Map<WsMessageType, List<String>> wsMessages = new EnumMap<>(WsMessageType.class);

        Session(String cloudId, String userId, String appName, ResolutionInfo resolution) {
            this.cloudId = cloudId;
            this.userId = userId;
            this.appName = appName;
            this.resolution = resolution;
        }

        public String getCloudId() {
            return cloudId;
        }

        public String getUserId() {
            return userId;
        }

        public String getAppName() {
            return appName;
        }

        /** The cToken the session was opened with. */
        public String getCToken() {
            return cToken;
        }

        public ResolutionInfo getResolution() {
            return resolution;
        }

        /** Whether the stream has started. */
        public boolean isStarted() {
            return started;
        }

        public boolean isPaused() {
            return paused;
        }

        public List<KeyType> getKeys() {
            return new ArrayList<>(keys);
        }

        public List<String> getWsMessages(WsMessageType type) {
            List<String> messages = wsMessages.get(type);
            return messages == null ? new ArrayList<>() : new ArrayList<>(messages);
        }
    }
}
