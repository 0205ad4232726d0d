package com.volcengine.androidcloud.common.log;

import android.util.Log;

/**
 * Stand-in for the Volcengine vePhone SDK (not served): its log. Debug lines go to android.util.Log
 * while debug is on and the logging target is set; errors go there whenever the logging target is
 * set. The stand-in keeps no local log file.
 */
public class AcLog {
    private static boolean sDebug;
    private static int sTargets = AcTargetType.LocalStorageTarget.getValue() | AcTargetType.LoggingTarget.getValue();

    public static void d(String tag, String msg) {
        if (sDebug && (sTargets & AcTargetType.LoggingTarget.getValue()) != 0) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if ((sTargets & AcTargetType.LoggingTarget.getValue()) != 0) {
            Log.e(tag, msg);
        }
    }

    public static void setDebug(AcLogConfigSource source, boolean debug) {
        sDebug = debug;
    }

    public static void setTargets(int targets) {
        sTargets = targets;
    }
}
