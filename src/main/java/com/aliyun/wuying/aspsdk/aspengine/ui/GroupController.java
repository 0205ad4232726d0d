/*
 * Broadcasts settings and input to every CloudPhoneEngine in a group. All state is guarded by
 * synchronizing on the engines list. Each setter caches its value, and only while the group is
 * started does it forward the value to each engine whose IASPEngine is non-null. addEngine replays
 * the cached values onto each newcomer, so engines already in the group while it was stopped do
 * not receive values set during that time. startAllEngines and stopAllEngines only flip the
 * started flag that gates broadcasting; they never call start or stop on an engine. Boolean
 * senders return whether the group was started, even when it holds no engines.
 */
package com.aliyun.wuying.aspsdk.aspengine.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.aliyun.wuying.aspsdk.aspengine.AspSource;
import com.aliyun.wuying.aspsdk.aspengine.ClipboardDataType;
import com.aliyun.wuying.aspsdk.aspengine.IASPEngine;
import com.aliyun.wuying.aspsdk.aspengine.IRemoteResult;
import com.aliyun.wuying.aspsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 云手机引擎组
 */
public class GroupController {


    /**
     * Holds CloudPhoneEngine objects in insertion order. Every method still locks the list
     * explicitly, because each one iterates it or does a check followed by an add or remove.
     */
    private final List engines = Collections.synchronizedList(new ArrayList());
    /**
     * Gate for every broadcast; set only by startAllEngines and stopAllEngines.
     */
    private boolean started = false;
    /**
     * The fields from here down are cached settings that addEngine replays onto each new engine.
     */
    private boolean alignStreamResolution = false;
    private String  guestOSType ="Android";
    private int localWindowWidth=0;
    private int localWindowHeight = 0;
    private int groupWidth =0;
    private int groupHeight = 0;
    private boolean desktopMode = false;
    private boolean mouseMode = false;
    /**
     * If setVideoProfile was never called, addEngine passes these values -1, -1 and 0 unchanged.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    private int videoProfile=0;

    /**
     * Null and duplicate engines are ignored. Cached settings are applied before the engine joins,
     * whether or not the group is started. An engine whose IASPEngine is null (prepare() not
     * called) joins without them, and the broadcasts below pass it over.
     */
    public void addEngine(CloudPhoneEngine engine) {
        synchronized (engines) {
            if (engine != null && !engines.contains(engine)) {
                IASPEngine aspEngine = engine.getASPEngine();
                if (aspEngine != null) {
                    aspEngine.setAlignStreamResolutionWithSurfaceSize(alignStreamResolution);
                    aspEngine.enableMouseMode(mouseMode);
                    aspEngine.enableDesktopMode(desktopMode);
                    aspEngine.setGuestOSType(guestOSType);
                    // The replay passes a null result, so no callback is supplied for it.
                    aspEngine.setVideoProfile(videoWidth,videoHeight,videoProfile,null);
                    aspEngine.setGroupControllerSize(groupWidth, groupHeight);
                    aspEngine.setLocalWindowSize(localWindowWidth,localWindowHeight);
                }
                // An engine without an IASPEngine is still added, and later broadcasts skip it
                // until it has one.
                engines.add(engine);
                LogUtil.i("GroupController", "Engine added: " + engine.hashCode());
            }
        }
    }

    /**
     * The value is cached even while the group is stopped. Existing engines then miss it; only
     * engines added later receive it.
     */
    public void enableDesktopMode(boolean enable) {
        synchronized (engines) {
            this.desktopMode = enable;
            if (started) {
                LogUtil.i("GroupController", "enableDesktopMode: " + enable);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().enableDesktopMode(enable);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the value was broadcast; false means it was only cached.
     */
    public boolean enableMouseMode(boolean enable) {
        synchronized (engines) {
            this.mouseMode = enable;
            if (started) {
                LogUtil.i("GroupController", "enableMouseMode: " + enable);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().enableMouseMode(enable);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate without the lock and do not see later
     * changes.
     */
    public List getEngines() {
        synchronized (engines) {
            return new ArrayList(engines);
        }
    }

    /**
     * Drops every engine from the group without stopping or disposing any of them.
     */
    public void removeAllEngine() {
        synchronized (engines) {
            engines.clear();
        }
    }

    /**
     * Removal is logged only when the list actually changed.
     */
    public void removeEngine(CloudPhoneEngine engine) {
        synchronized (engines) {
            if (engine != null && engines.contains(engine)) {
                if (engines.remove(engine)) {
                    LogUtil.i("GroupController", "Engine removed: " + engine.hashCode());
                }
            }
        }
    }

    /**
     * Not cached: a request made while the group is stopped is lost, and new engines never receive
     * it.
     */
    public void requestIFrame() {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "requestIFrame");
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().requestIFrame();
                    }
                }
            }
        }
    }

    /**
     * Forwarded to the IASPEngine directly, bypassing CloudPhoneEngine's thumbnail-enabled check.
     */
    public void resumeThumbnailDisplay() {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "resumeThumbnailDisplay");
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().resumeThumbnailDisplay();
                    }
                }
            }
        }
    }

    /**
     * Not cached; sent only while the group is started.
     */
    public void sendClipboardType(ClipboardDataType type) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendClipboardType: " + type);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendClipboardType(type);
                    }
                }
            }
        }
    }

    /**
     * The same result object is handed to every engine in turn.
     */
    public void sendKeyboardEvent(KeyEvent event, IRemoteResult result) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendKeyboardEvent2: " + event);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendKeyboardEvent(event, result);
                    }
                }
            }
        }
    }

    /**
     * Returns true once the group is started, even with no engines or only unprepared ones.
     */
    public boolean sendKeyboardEvent(KeyEvent event) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendKeyboardEvent: " + event);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendKeyboardEvent(event);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Every engine receives identical coordinates; no per-engine scaling happens here.
     */
    public boolean sendMouseEvent(float x, float y, float wheelDeltaH, float wheelDeltaV, int pressedButton, int freeButton, int action) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendMouseEvent4: " + x+",y:"+y);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendMouseEvent(x, y, wheelDeltaH, wheelDeltaV, pressedButton, freeButton, action);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Adds the input source and the forced-cursor flag to the seven-value form above.
     */
    public boolean sendMouseEvent(float x, float y, float wheelDeltaH, float wheelDeltaV, int pressedButton, int freeButton, int action, AspSource source, boolean forceShowCursor) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendMouseEvent5: " + x+",y:"+y);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendMouseEvent(x, y, wheelDeltaH, wheelDeltaV, pressedButton, freeButton,action,source,forceShowCursor);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Forwards the raw MotionEvent object to every engine.
     */
    public boolean sendMouseEvent(MotionEvent event) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendMouseEvent: " + event);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendMouseEvent(event);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Like sendMouseEvent(MotionEvent), but also passes the flag that forces the cursor to show.
     */
    public boolean sendMouseEvent(MotionEvent event, boolean forceShowCursor) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendMouseEvent3: " + event+",forceShowCursor:"+forceShowCursor);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendMouseEvent(event,forceShowCursor);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns nothing, so callers cannot tell whether the group was started; the same result
     * object reaches every engine.
     */
    public void sendMouseEventWithResult(MotionEvent event, IRemoteResult result) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendMouseEvent2: " + event);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendMouseEvent(event, result);
                    }
                }
            }
        }
    }

    /**
     * Same broadcast pattern as the keyboard variant that takes a result, including sharing one
     * result object.
     */
    public void sendTouchEvent(MotionEvent event, IRemoteResult result) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendTouchEvent event2: " + event);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendTouchEvent(event, result);
                    }
                }
            }
        }
    }

    /**
     * The index and array are forwarded untouched along with the event.
     */
    public boolean sendTouchEvent(int index, int[] action, MotionEvent event) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendTouchEvent actionIndex: " + index+",pointerIds:"+action+",event:"+event);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendTouchEvent(index,action,event);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns false when the group is stopped, in which case no engine sees the touch.
     */
    public boolean sendTouchEvent(MotionEvent event) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "sendTouchEvent event1: " + event);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().sendTouchEvent(event);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The value is cached for addEngine and broadcast only while the group is started. It
     * overrides the false that CloudPhoneEngine.prepare sets.
     */
    public void setAlignStreamResolutionWithSurfaceSize(boolean align) {
        synchronized (engines) {
            this.alignStreamResolution = align;
            if (started) {
                LogUtil.i("GroupController", "setAlignStreamResolutionWithSurfaceSize:" + align);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().setAlignStreamResolutionWithSurfaceSize(align);
                    }
                }
            }
        }
    }

    /**
     * Both dimensions are cached together, so a later addEngine replays this exact pair.
     */
    public void setGroupControllerSize(int width,int height) {
        synchronized (engines) {
            this.groupWidth =  width;
            this.groupHeight = height;
            if (started) {
                LogUtil.i("GroupController", "setGroupControllerSize:" + width+",height:"+height);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().setGroupControllerSize(width,height);
                    }
                }
            }
        }
    }

    /**
     * Defaults to "Android" until changed; addEngine replays the current value.
     */
    public void setGuestOSType(String type) {
        synchronized (engines) {
            this.guestOSType = type;
            if (started) {
                LogUtil.i("GroupController", "setGuestOSType:" + type);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().setGuestOSType(type);
                    }
                }
            }
        }
    }

    /**
     * The value is cached and broadcast with the same pattern as setGroupControllerSize.
     */
    public void setLocalWindowSize(int width, int height) {
        synchronized (engines) {
            this.localWindowWidth = width;
            this.localWindowHeight = height;
            if (started) {
                LogUtil.i("GroupController", "setLocalWindowSize:" + width+",height:"+height);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().setLocalWindowSize(width,height);
                    }
                }
            }
        }
    }

    /**
     * Rotation is not cached, so engines added later do not get it. It goes to the IASPEngine
     * directly, skipping CloudPhoneEngine's thumbnail check.
     */
    public void setSurfaceRotation(int rotation) {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "setSurfaceRotation:" + rotation);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().setSurfaceRotation(rotation);
                    }
                }
            }
        }
    }

    /**
     * The caller's result goes only to the broadcast. The cached width, height and profile are
     * replayed later with a null result.
     */
    public void setVideoProfile(int width, int height, int frame,IRemoteResult result) {
        synchronized (engines) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.videoProfile=frame;
            if (started) {
                LogUtil.i("GroupController", "setVideoProfile: " + width+",height:"+height);
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().setVideoProfile(width,height,frame,result);
                    }
                }
            }
        }
    }

    /**
     * Only opens the broadcast gate. Cached settings are not pushed to engines already in the
     * group.
     */
    public void startAllEngines() {
        synchronized (engines) {
            started = true;
            LogUtil.i("GroupController", "startAllEngines");
        }
    }

    /**
     * Closes the gate; the engines keep their connections and their last settings.
     */
    public void stopAllEngines() {
        synchronized (engines) {
            started = false;
            LogUtil.i("GroupController", "stopAllEngines");
        }
    }

    /**
     * Forwarded directly to each IASPEngine, regardless of each CloudPhoneEngine's thumbnail flag.
     */
    public void suspendThumbnailDisplay() {
        synchronized (engines) {
            if (started) {
                LogUtil.i("GroupController", "suspendThumbnailDisplay");
                for (Object object : engines) {
                    CloudPhoneEngine engine = (CloudPhoneEngine) object;
                    if (engine.getASPEngine() != null) {
                        engine.getASPEngine().suspendThumbnailDisplay();
                    }
                }
            }
        }
    }
}
