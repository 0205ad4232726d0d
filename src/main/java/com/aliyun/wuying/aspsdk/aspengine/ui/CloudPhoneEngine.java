/*
 * Wraps one remote cloud-phone session around an IASPEngine. prepare() reads connection and
 * thumbnail settings from a Bundle. On its first call it also builds the engine and attaches a
 * clipboard bridge and an adb-shell channel. start() connects with the stored instance id and
 * ticket, and stop() and dispose() tear the session down. prepare() must run before any other
 * method, because they all dereference aspEngine or adbShell. The thumbnail methods do nothing
 * unless the last prepare() enabled thumbnails. The clipboard listener copies text both ways
 * between the Android system clipboard and the engine.
 */
package com.aliyun.wuying.aspsdk.aspengine.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.aliyun.wuying.aspsdk.aspengine.AspClientType;
import com.aliyun.wuying.aspsdk.aspengine.ClipboardData;
import com.aliyun.wuying.aspsdk.aspengine.ClipboardDataType;
import com.aliyun.wuying.aspsdk.aspengine.ConnectionConfig;
import com.aliyun.wuying.aspsdk.aspengine.IASPEngine;
import com.aliyun.wuying.aspsdk.aspengine.IClipboardListener;
import com.aliyun.wuying.aspsdk.aspengine.IThumbnailListener;
import com.aliyun.wuying.aspsdk.utils.LogUtil;

/**
 * 云手机引擎
 */
public class CloudPhoneEngine {

    /**
     * Keys of the Bundle read by prepare(). prepare() also reads the builder options "vdagent",
     * "rtc", "takePermissionReq", "align_sys_max_vid_res", "enable_turbo_cursor" and
     * "enable_screen_orientation_change" by literal string.
     */
    public static final String CONFIG_INSTANCEID = "instanceid";
    public static final String CONFIG_TICKET = "ticket";
    public static final String CONFIG_USER = "user";
    public static final String CONFIG_ENABLE_THUMBNAIL = "thumbnail";
    public static final String CONFIG_ENABLE_THUMBNAIL_WIDTH = "thumbnail_width";
    public static final String CONFIG_ENABLE_THUMBNAIL_HEIGHT = "thumbnail_height";
    public static final String CONFIG_DISABLE_ORIENTATION_CLOUD_CONTROL = "disable_orientation_cloud_control";

    private Context context = null;
    private IASPEngine aspEngine = null;

    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;
    /**
     * Overwritten by every prepare(); it gates the registration, suspend, resume and rotation
     * calls for thumbnails.
     */
    private boolean thumbnailEnabled =false;
    /**
     * Holds the last registered listener so that it can be unregistered before it is replaced and
     * again in dispose().
     */
    private IThumbnailListener thumbnailListener = null;
    private AspAdbShell adbShell = null;
    private String instanceId = "";
    private String ticket = "";
    private String user ="";
    /**
     * Stops first, then detaches the clipboard and thumbnail listeners, then disposes the engine.
     * Nulling the field makes the next prepare() build a fresh engine; until then, every other
     * method that touches aspEngine needs that prepare().
     */
    public void dispose(){
        stop();
        aspEngine.unregisterClipboardListener(clipboardListener);
        unregisterThumbnailListener();
        aspEngine.dispose();
        aspEngine =null;
    }

    /**
     * 返回ASP引擎
     * @return
     */
    public IASPEngine getASPEngine(){
        return aspEngine;
    }

    /**
     * 准备ASP引擎
     * @param param 参数包括instanceid,ticket
     * @param context 上下文环境
     */
    public void prepare(Bundle param, Context context) {
        this.context =context;
        // Bundle.getInt without a default yields 0 for a missing key, so an absent size becomes 0
        // by 0.
        thumbnailWidth = param.getInt(CONFIG_ENABLE_THUMBNAIL_WIDTH);
        thumbnailHeight = param.getInt(CONFIG_ENABLE_THUMBNAIL_HEIGHT);
        thumbnailEnabled = param.getBoolean(CONFIG_ENABLE_THUMBNAIL,false);
        // A missing id, ticket or user becomes "", which start() rejects for the id and the
        // ticket.
        instanceId = param.getString(CONFIG_INSTANCEID,"");
        ticket = param.getString(CONFIG_TICKET,"");
        user = param.getString(CONFIG_USER,"");
        // The engine is built only once. Later prepare() calls refresh the stored fields, the
        // thumbnail size and the orientation setting, but the builder options keep their first
        // values.
        if(aspEngine ==null){
            aspEngine = new IASPEngine.Builder()
                    .enableVDAgentCheck(param.getBoolean("vdagent",true))
                    .enableRTC(param.getBoolean("rtc",true))
                    .takePermissionReq(param.getBoolean("takePermissionReq",true))
                    .setAlignSystemMaxSupportedVideoResolution(param.getBoolean("align_sys_max_vid_res",false))
                    .enableGlCursor(param.getBoolean("enable_turbo_cursor",false))
                    .enableScreenOrientation(param.getBoolean("enable_screen_orientation_change",true))
                    .enableThumbnail(thumbnailEnabled)
                    .build(context);
            // The adb shell exists only after the first prepare(); sendCmd() and
            // registerAdbShellListener() depend on it.
            adbShell = AspAdbShell.create();
            aspEngine.registerClipboardListener(clipboardListener);
            aspEngine.addLyncChannel(adbShell);
            // Alignment starts off here; GroupController.addEngine later applies the group's
            // cached value.
            aspEngine.setAlignStreamResolutionWithSurfaceSize(false);
        }

        if(thumbnailEnabled) {
            // Reapplied on every prepare() while thumbnails are enabled, using the sizes read
            // above.
            aspEngine.setThumbnailDisplay(thumbnailWidth, thumbnailHeight, 1);
        }
        aspEngine.disableOrientationCloudControl(param.getBoolean(CONFIG_DISABLE_ORIENTATION_CLOUD_CONTROL,false));


    }
    public void registerAdbShellListener(IAdbShellListener listener){
       adbShell.registerAdbShellListener(listener);
    }

    /**
     * An earlier listener is always removed. When thumbnails are disabled, the new listener is
     * dropped rather than stored.
     */
    public void registerThumbnailListener(IThumbnailListener listener){
        unregisterThumbnailListener();
        if(thumbnailEnabled) {
            thumbnailListener = listener;
            aspEngine.registerThumbnailListener(listener);
        }
    }

    public void resumeThumbnailDisplay() {
        if(thumbnailEnabled) {
            aspEngine.resumeThumbnailDisplay();
        }
    }
    /**
     * Returns the adb shell's reply unchanged.
     */
    public String sendCmd(String cmd) {
       return  adbShell.sendCmd(cmd);
    }

    public void setSurfaceRotation(int rotation) {
        if(thumbnailEnabled) {
            aspEngine.setSurfaceRotation(rotation);
        }

    }

    /**
     * With an empty instance id or ticket, only an error is logged and no connection is attempted.
     * An empty user is passed through.
     */
    public void start() {
        if (instanceId == null || instanceId.isEmpty()) {
            LogUtil.e("CloudPhoneEngine","InstanceId  is null, can not start");
            return;
        }
        if (ticket == null || ticket.isEmpty()) {
            LogUtil.e("CloudPhoneEngine","Ticket  is null, can not start");
            return;
        }
        ConnectionConfig config = new ConnectionConfig();
        config.id = this.instanceId;
        config.connectionTicket = this.ticket;
        config.useVPC = false;
        config.type = AspClientType.ASP_ENGINE_CLIENT_DESKTOP;
        config.user = user;
        config.uuid = "wyClient";
        aspEngine.start(config);
    }

    public void stop() {

        aspEngine.stop();
    }

    public void suspendThumbnailDisplay() {
        if(thumbnailEnabled) {
            aspEngine.suspendThumbnailDisplay();
        }
    }

    public void unregisterThumbnailListener(){
        if(thumbnailListener != null){
            aspEngine.unregisterThumbnailListener(thumbnailListener);
            thumbnailListener = null;
        }
    }
    /**
     * Engine callbacks that mirror the clipboard. Each callback resolves the system
     * ClipboardManager through the application context on every call, and does nothing beyond
     * logging when no context was set.
     */
    private IClipboardListener clipboardListener = new IClipboardListener()
    {
        @Override
        public ClipboardData onClipboardRead()
        {
            ClipboardManager clipboard = null;
            if (CloudPhoneEngine.this.context != null)
            {
                clipboard = (ClipboardManager)CloudPhoneEngine.this.context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }
            if (clipboard != null)
            {
                try
                {
                    // Only the first item of the primary clip is read, and only if it has text;
                    // any other content yields null.
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0)
                    {
                        ClipData.Item item = clip.getItemAt(0);
                        if (item != null && item.getText() != null)
                        {
                            ClipboardData data = new ClipboardData();
                            // String.getBytes() uses the platform default charset, which is UTF-8
                            // on Android.
                            data.setData(item.getText().toString().getBytes());
                            data.setType(1);
                            data.setSelection(0);
                            return data;
                        }
                    }
                }
                catch (Exception error)
                {
                    // Any exception from clipboard access is logged and falls through to the null
                    // return.
                    LogUtil.e("CloudPhoneEngine", "onClipboardRead  error: " + error.toString());
                }

            }
            else
            {
                LogUtil.e("CloudPhoneEngine", "onClipboardRead,but getClipboardManager is null");
            }
            // Null covers every case of no context, no clipboard service, no text item or an
            // exception.
            return null;
        }

        @Override
        public void onClipboardWrite(final int type, final byte[] data)
        {
            LogUtil.i("CloudPhoneEngine", "onClipboardWrite  type " + type);
            ClipboardManager clipboard = null;
            if (CloudPhoneEngine.this.context != null)
            {
                clipboard = (ClipboardManager)CloudPhoneEngine.this.context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }
            if (clipboard != null)
            {
                // Data that is not UTF-8 text is not written. The local clipboard is emptied
                // instead: through clearPrimaryClip() on API 28 and later, and through an empty
                // plain-text clip before that.
                if (type != ClipboardDataType.CLIPBOARD_UTF8_TEXT.getValue())
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        clipboard.clearPrimaryClip();
                    }
                    else
                    {
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
                    }
                    return;
                }

                try
                {
                    // A decoding or clipboard exception is logged and leaves the current clip in
                    // place.
                    clipboard.setPrimaryClip(ClipData.newPlainText("", new String(data, "UTF-8")));
                }
                catch (Exception error)
                {
                    LogUtil.e("CloudPhoneEngine", "onClipboardWrite  error: " + error.toString());
                }
            }
            else
            {
                LogUtil.e("CloudPhoneEngine", "onClipboardWrite,but getClipboardManager is null");
            }
        }
    };

}
