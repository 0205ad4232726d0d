package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;

/**
 * Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the player's events, on the main thread. HmcpPlayerStatusCallback gets a JSON object whose
 * int under StatusCallbackUtil.STATUS is the status; onSceneChanged gets one whose "sceneId" names the scene.
 */
public interface HmcpPlayerListener {
    void onError(ErrorType errorType, String error);

    void onSuccess();

    void onMessage(Message message);

    void onSceneChanged(String sceneChanged);

    void onPlayStatus(int status, long progress, String error);

    void HmcpPlayerStatusCallback(String status);

    void onPlayerError(String errorCode, String errorInfo);

    void onPermissionNotGranted(String permissionInfo);

    void onCloudDeviceStatus(String status);

    void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status);

    void onExitQueue();

    void onInputDevice(int device, int state);

    void onInputMessage(String message);

    void onInterceptIntent(String intent);

    void onNetworkChanged(NetWorkState state);
}
