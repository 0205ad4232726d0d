package com.wuying.wytrace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Aliyun's trace reporter, which uploads the ASP SDK's trace logs to Aliyun's
 * monitoring service (not served, and no such service here): it writes them to the log.
 */
public class TraceManager {
    private static final String TAG = "TraceManager";
    private static final TraceManager INSTANCE = new TraceManager();
    private Context context;

    public static TraceManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void sendTrace(String traceEvent, String traceData) {
        Log.i(TAG, traceEvent + ": " + traceData);
    }

    public void sendBizTrace(String userName, String actionId, String methodGroup, int duration,
                             String nearestTpid, boolean reportNow) {
        Log.i(TAG, userName + " " + actionId + " " + methodGroup + " " + duration + "ms " + nearestTpid);
    }
}
