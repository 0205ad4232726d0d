package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's listener of a session's connection events.
 */
public interface IASPEngineListener {
    void onSessionSuccess();

    void onConnectionSuccess(int reconnectAttempt);

    void onConnectionFailure(int errorCode, String errorMsg);

    void onFirstFrameRendered(long renderedTimestamp);

    void onDisposed();
}
