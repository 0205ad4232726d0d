package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's listener of the trace logs a session writes.
 */
public interface IASPEngineTraceListener {
    void onSendTrace(String traceEvent, String traceData);

    void onSendBizTrace(String userName, String actionId, String methodGroup, int duration,
                        String nearestTpid, boolean reportNow);
}
