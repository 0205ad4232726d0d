/*
 * Declares everything a video view implementation must offer its host. That covers setters for
 * listeners and callbacks, lifecycle hooks named like Android Activity callbacks, and commands to
 * start and release playback. It also covers resolution and stream-type switching, messaging,
 * cloud file transfer, living, queue and input controls, plus getters for stream, latency and
 * screen state. The interface holds no state or logic, so behavior, call order and threading rules
 * all live in the implementing class. Several commands take a listener next to their input, and
 * some of these also return a boolean.
 */
package com.privilin.hmcp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.listeners.SwitchIMECallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * There are no default methods, so any member added here must be implemented by every class that
 * implements this interface.
 */
public interface IHmcpVideoView {
    /**
     * Of the listener setters here, only the player listener has a matching getter, so the value
     * set can be read back.
     */
    void setHmcpPlayerListener(HmcpPlayerListener hmcpPlayerListener);

    HmcpPlayerListener getHmcpPlayerListener();

    void setUIListener(HmcpUIListener hmcpUIListener);

    void setHmFrameCallback(HmFrameCallback hmFrameCallback);

    void setHmStreamerIPCallback(HmStreamerIPCallback hmStreamerIPCallback);

    void setSeiListener(ISeiListener iSeiListener);

    void setWsMessageListener(OnSendWsMessageListener onSendWsMessageListener);

    int checkBitmap(Bitmap bitmap, float compressScale);

    HashMap<String, String> getMetaInfos();

    String getStreamingDomain();

    String getInputUrl();

    String getStreamUrl();

    String getCloudPlayStatusCode();

    boolean isSwitchAuto();

    void setLoadingShow(boolean loadingShow);

    boolean inputText(String str);

    void enableOrientationAdapt(boolean enable);

    void setConfigInfo(String tCloudInfo);

    void setAttachContext(Context context);

    boolean setButtonMappingMode(int buttonMappingMode);

    void setCloudOperationListener(CloudOperationListener cloudOperationListener);

    void setExtraData(IntentExtraData intentExtraData);

    int getBitRate();

    ResolutionInfo getCurResolution();

    List<ResolutionInfo> getResolutionList();

    void setButtonMapping(ButtonMappings buttonMappings);

    /**
     * Width and height each come as a separate getter and setter pair, and nothing in the contract
     * ties the two together.
     */
    int getScreenHeight();

    void setScreenHeight(int height);

    int getScreenWidth();

    void setScreenWidth(int width);

    /**
     * These five hooks share names with Activity lifecycle callbacks; onRestart below differs by
     * taking a delay value.
     */
    void onPause();

    void onResume();

    void onStop();

    void onStart();

    void onDestroy();

    /**
     * Three release variants are declared: one with no argument, one with a String argument, and
     * the separate releaseNotStop.
     */
    void release();

    void release(String str);

    void releaseNotStop();

    void switchIME(SwitchIMECallback callback);

    void setChangeStreamStatus(boolean changeStreamStatus);

    /**
     * Both overloads return an int; the second adds a startRecord flag.
     */
    int resetInputTimer();

    int resetInputTimer(boolean startRecord);

    void refreshTransferToken();

    void getSwitchStreamTypeResult();

    void startRecord();

    void onRestart(int delayTime);

    boolean isLoadingShow();

    /**
     * Picks one ResolutionInfo from the given list using a gear string and a debug config URL; the
     * selection rule belongs to the implementation.
     */
    ResolutionInfo getResolution(List<ResolutionInfo> resolutions, String gear, String debugConfigURL);

    /**
     * The playback entry points are play(), play(Bundle) further down, and startPlay with or
     * without a stopView flag.
     */
    void play();

    void startPlay(boolean stopView);

    void startPlay();

    ResolutionInfo getSetResolution();

    TransferHelper getTransferDelegate();

    void setAudioMute(boolean mute);

    void reconnection();

    ArrayList getNetText();

    void onExitGame();

    void stopAndDismiss(Activity activity, int appId);

    void sendKeyEvent(KeyType keyEvent);

    void cancelDownload();

    void cancelUpload();

    /**
     * There are two overloads: this one takes a list position, the target ResolutionInfo and a
     * refresh type and returns a boolean; the next takes only a config URL string and returns
     * nothing.
     */
    boolean onSwitchResolution(int position, ResolutionInfo resolutionInfo, int refreshType);

    void onSwitchResolution(String streamingTypeConfigURL);

    ResolutionInfo getResolutionInfo();

    boolean isTurnOffVideo();

    void playForTesting(PlayTestData data);

    void restartGame(int reason);

    boolean isOnSound();

    void setScreenOrientation(ScreenOrientation screenOrientation);

    /**
     * Both message senders return a boolean and take a listener; sendWsMessage uses WsMessageType
     * while sendMessage below uses MessageType.
     */
    boolean sendWsMessage(String msg, WsMessageType type, OnSendWsMessageListener iSendWsListener);

    void upload(CloudFile cloudFile);

    void download(CloudFile cloudFile);

    List<TipsInfo> getTipsInfo();

    boolean sendMessage(String msg, MessageType type, OnSendMessageListener iSendListener);

    void changeStreamType(int type, PlayStreamPayloadData playStreamPayloadData);

    void getPinCode(OnContronListener contronListener);

    void setImageSize();

    long getLastUserOperationTimestamp();

    /**
     * Play start and end times are passed as Strings, not numbers, alongside ids, names, a pin
     * code, a reason and an error message.
     */
    void reportFinishInfo(int appId, String appName, String pinCode, String reason, String errMsg, String cloudId, String startPlayTime, String endPlayTime);

    void contronPlay(Control control, OnContronListener contronMessageListener);

    void startLiving(String cloudId, String appId, OnLivingListener onLivingListener);

    void stopLiving(String cloudId, OnLivingListener onLivingListener);

    String getAppName();

    VideoDelayInfo getClockDiffVideoLatencyInfo();

    VideoDelayInfo getReportDelayInfo();

    String getQRCodeData();

    Bitmap getShortcut();

    void setUserInfo(UserInfo userInfo);

    IMediaPlayer getIMediaPlayer(boolean currentPlayer);

    void sendSceneStopMessage(long time, String messageID);

    void setStreamTypeChangeListener(OnStreamTypeChangeListener streamTypeChangeListener);

    ScreenOrientation getScreenOrientation();

    boolean isNetworkOk();

    void play(Bundle bundle);

    void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData);

    ELivingCapabilityStatus getLivingCapabilityStatus();

    int getVideoLatency();

    CloudPlayInfo getCloudPlayInfo();

    void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener);

    void handlePermissionResult(String permission, boolean isGranted);

    void backToGame();

    void pauseGame();

    void entryQueue();

    void exitQueue();

    /**
     * A paged request: the caller supplies page and pageSize plus a listener, and gets a boolean
     * back.
     */
    boolean requestRemoteImageList(int page, int pageSize, OnCloudImageListListener onCloudImageListListener);

    IntroImageInfo getIntroImageInfo();

    void disconnectWSTest();

    void setPlayerState(int state);

    void hideKeyboard();
}
