/*
 * All of its work runs on the main looper. start increases the session number and posts either a
 * failure or the whole connect sequence, which ends in a statistics loop that repeats every
 * second. Each task it posts first compares the number it captured with the current one, so
 * dispose, which also increases it, or a later start turns the earlier session's waiting tasks
 * into no-ops. Listeners and channels can be registered before or after start; a data channel
 * added while connected is told CONNECTED at once. The getters return the live lists and array
 * themselves.
 */
package com.aliyun.wuying.aspsdk.aspengine;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Aliyun ASP SDK's engine (the session behind a StreamView). The SDK connects to
 * Aliyun's servers, which command a remote phone, and renders that phone's screen; it is not served
 * and not rebuilt here. This plain stand-in lets the screen run: start checks the instance id and
 * ticket, reports the connection events to the registered listeners (on the main thread), shows a
 * plain view in the StreamView in place of the picture, connects the data channels and passes the
 * local clipboard on. What reaches the session (clipboard texts, LYNC commands, video profile,
 * rotation) is kept so that it can be seen.
 */
public class StandInASPEngine implements IASPEngine {
    public static final int ERROR_INVALID_CONFIG = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ViewGroup view;
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final List<LyncChannel> lyncChannels = new ArrayList<>();
    private final List<String> clipboard = new ArrayList<>();
    private final List<String> lyncCommands = new ArrayList<>();
    private final int[] videoProfile = {-1, -1, -1};
    private IASPEngineListener listener;
    private IASPEngineTraceListener traceListener;
    private IStatisticsListener statisticsListener;
    private IRequestSystemPermissionListener permissionListener;
    private ClipboardManager clipboardManager;
    private final ClipboardManager.OnPrimaryClipChangedListener clipWatcher = this::onLocalClipChanged;
    private String instanceId;
    private boolean connected;
    private boolean cpdStarted;
    private boolean loadCpdToStart = true;
    private int session;
    private int rotation;
    private View picture;

    public StandInASPEngine(ViewGroup view) {
        this.view = view;
    }

    /** StreamView.start: connects to the instance under "id" with the ticket under "ticket". */
    public void start(Bundle config) {
        final int id = ++session;
        String instance = config == null ? null : config.getString("id");
        String ticket = config == null ? null : config.getString("ticket");
        if (TextUtils.isEmpty(instance) || TextUtils.isEmpty(ticket)) {
            main.post(() -> {
                if (id == session && listener != null) {
                    listener.onConnectionFailure(ERROR_INVALID_CONFIG,
                            TextUtils.isEmpty(instance) ? "no instance id" : "no connection ticket");
                }
            });
            return;
        }
        final long begin = SystemClock.uptimeMillis();
        main.post(() -> {
            if (id != session) {
                return;
            }
            instanceId = instance;
            connected = true;
            trace("session_start", instance);
            if (listener != null) {
                listener.onSessionSuccess();
            }
            Context context = view.getContext();
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(clipWatcher);
            for (DataChannel channel : dataChannels) {
                channel.onConnectStateChanged(DataChannelConnectState.CONNECTED);
            }
            if (listener != null) {
                listener.onConnectionSuccess(0);
            }
            picture = new View(context);
            picture.setBackgroundColor(0xFF202830);
            view.addView(picture, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onFirstFrameRendered(System.currentTimeMillis());
            }
            trace("connection_success", "connect_ms=" + (SystemClock.uptimeMillis() - begin));
            if (loadCpdToStart) {
                startCpd();
            }
            scheduleStatistics(id);
        });
    }

    /** Every second while connected, the latency of a round trip through the session's loop. */
    private void scheduleStatistics(int id) {
        main.postDelayed(() -> {
            if (id != session) {
                return;
            }
            final long sent = SystemClock.uptimeMillis();
            main.post(() -> {
                if (id != session) {
                    return;
                }
                if (statisticsListener != null) {
                    IStatisticsListener.StatisticsInfo info = new IStatisticsListener.StatisticsInfo();
                    info.mNetworkLatencyMS = (int) (SystemClock.uptimeMillis() - sent);
                    statisticsListener.onStatisticsInfoUpdate(info);
                }
                scheduleStatistics(id);
            });
        }, 1000);
    }

    private void onLocalClipChanged() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (!connected || clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(view.getContext());
        if (!TextUtils.isEmpty(text)) {
            clipboard.add(text.toString());
        }
    }

    boolean onLync(String command) {
        if (!connected) {
            return false;
        }
        lyncCommands.add(command);
        return true;
    }

    /** The cloud phone's side: sends data on the named data channel, as its agent does. */
    public void deliverData(String channelName, byte[] data) {
        main.post(() -> {
            for (DataChannel channel : dataChannels) {
                if (connected && channel.name.equals(channelName)) {
                    channel.onReceiveData(data);
                }
            }
        });
    }

    /** StreamView.dispose: ends the session. */
    public void dispose() {
        session++;
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipWatcher);
        }
        if (picture != null) {
            view.removeView(picture);
            picture = null;
        }
        for (LyncChannel channel : lyncChannels) {
            channel.detach(this);
        }
        if (connected) {
            connected = false;
            for (DataChannel channel : dataChannels) {
                channel.onConnectStateChanged(DataChannelConnectState.DISCONNECTED);
            }
            trace("session_end", instanceId);
        }
        if (listener != null) {
            listener.onDisposed();
        }
    }

    private void trace(String event, String data) {
        if (traceListener != null) {
            traceListener.onSendTrace(event, data);
        }
    }

    public void setVideoProfile(int width, int height, int profile) {
        videoProfile[0] = width;
        videoProfile[1] = height;
        videoProfile[2] = profile;
    }

    public void setSurfaceRotation(int rotation) {
        this.rotation = rotation;
    }

    public void enableLoadCpdToStart(boolean enable) {
        loadCpdToStart = enable;
    }

    @Override
    public boolean checkCapability(ASPCapability capability) {
        // The stand-in's sessions offer no optional capability.
        return false;
    }

    @Override
    public void setAlignStreamResolutionWithSurfaceSize(boolean align) {
    }

    @Override
    public void registerStatisticsListener(IStatisticsListener listener) {
        statisticsListener = listener;
    }

    @Override
    public void registerASPEngineListener(IASPEngineListener listener) {
        this.listener = listener;
    }

    @Override
    public void registerASPEngineTraceListener(IASPEngineTraceListener listener) {
        traceListener = listener;
    }

    @Override
    public void registerSystemPermissionListener(IRequestSystemPermissionListener listener) {
        permissionListener = listener;
    }

    @Override
    public void addLyncChannel(LyncChannel channel) {
        lyncChannels.add(channel);
        channel.attach(this);
    }

    @Override
    public void addDataChannel(DataChannel channel) {
        dataChannels.add(channel);
        if (connected) {
            channel.onConnectStateChanged(DataChannelConnectState.CONNECTED);
        }
    }

    /** Starts passing the local camera on to the cloud phone; it needs the CAMERA permission. */
    @Override
    public void startCpd() {
        if (view.getContext().checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            cpdStarted = connected;
        } else if (permissionListener != null) {
            permissionListener.onRequestSystemPermission(SystemPermission.CAMERA);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /** The texts the cloud phone's clipboard received, oldest first. */
    public List<String> getClipboard() {
        return clipboard;
    }

    /** The commands sent on LYNC channels, such as "input keyevent KEYCODE_BACK". */
    public List<String> getLyncCommands() {
        return lyncCommands;
    }

    public List<DataChannel> getDataChannels() {
        return dataChannels;
    }

    /** Width, height and profile last asked for; -1 is the default. */
    public int[] getVideoProfile() {
        return videoProfile;
    }

    public int getSurfaceRotation() {
        return rotation;
    }

    public boolean isCpdStarted() {
        return cpdStarted;
    }
}
