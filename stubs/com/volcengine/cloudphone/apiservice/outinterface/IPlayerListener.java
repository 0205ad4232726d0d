package com.volcengine.cloudphone.apiservice.outinterface;

import java.util.Map;

/** Stand-in for the Volcengine vePhone SDK (not served): the session's events. Called on the main thread. */
public interface IPlayerListener {
    void onPlaySuccess(String podId, int code);

    void onError(int code, String msg);

    void onWarning(int code, String msg);

    void onServiceInit();

    void onServiceInit(Map<String, Object> extra);

    void onNetworkChanged(int level);
}
