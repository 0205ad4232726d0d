package com.volcengine.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Volcengine vePhone SDK (not served): the SDK's shared state. InitHelper gives it
 * the application context; the plug-in service makes the core from a class on the class path (the
 * real SDK downloads it), the monitor service keeps its events in memory (nothing is sent), and the
 * executors service runs work on the main thread.
 */
public class SDKContext {
    private static Context sContext;
    private static int sHttpPolicy;
    private static boolean sDebug;
    private static final PluginService PLUGIN_SERVICE = new PluginService();
    private static final MonitorService MONITOR_SERVICE = new MonitorService();
    private static final ExecutorsService EXECUTORS_SERVICE = new ExecutorsService();

    static void attach(Context context) {
        sContext = context;
    }

    public static void setHttpPolicy(int httpPolicy) {
        sHttpPolicy = httpPolicy;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** Throws unless VePhoneEngine.prepare(context) has run. */
    public static void checkInitState() {
        if (sContext == null) {
            throw new IllegalStateException("VePhoneEngine is not prepared: call prepare(context) first");
        }
    }

    /** The device id: this device's ANDROID_ID, or null before prepare. */
    public static String getDid() {
        return sContext == null ? null
                : Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static PluginService getPluginService() {
        return PLUGIN_SERVICE;
    }

    public static MonitorService getMonitorService() {
        return MONITOR_SERVICE;
    }

    public static ExecutorsService getExecutorsService() {
        return EXECUTORS_SERVICE;
    }

    public static class PluginService {
        /** A new instance of the named class; the type argument is not used by the stand-in. */
        public Object loadClass(String className, int type) {
            try {
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load " + className, e);
            }
        }
    }

    /** Keeps the reported events, one line each, in memory. */
    public static class MonitorService {
        private final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void reportOnlyEvent(String event) {
            record(event);
        }

        public void reportCategory(String event, Map<String, ?> category) {
            record(event + " " + category);
        }

        public void reportError(String event, int code, String msg, int subCode, String extra, String level) {
            record(event + " " + code + " " + msg);
        }

        public List<String> getEvents() {
            return new ArrayList<>(events);
        }

        private void record(String line) {
            events.add(line);
            if (sDebug) {
                Log.d("SDKContext", line);
            }
        }
    }

    public static class ExecutorsService {
        private final Handler main = new Handler(Looper.getMainLooper());

        public void executeMain(Runnable runnable) {
            main.post(runnable);
        }
    }
}
