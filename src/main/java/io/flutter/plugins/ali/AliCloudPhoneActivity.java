/*
 * Hosts one streamed cloud phone session in a StreamView and lets the user switch to their other
 * devices. The intent extras serve twice: the whole Bundle is the engine's connection config, and
 * single keys fill the device name, id, icon, token and restart id. onCreate reads the extras
 * (initData), builds the views, menu and engine listeners and starts the stream (initView), then
 * fills the side drawer and loads the device list (initAliDevice, getAllDevices). Choosing another
 * device fetches its connection data, packs it into a Bundle, starts the activity for that
 * supplier and finishes this one. SPUtils preferences (gradeLevel, isShowVirtual, openClipboard,
 * clipboard, stayOnStandby) are shared by the menu, the connection callback and later sessions.
 */
package io.flutter.plugins.ali;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.wuying.aspsdk.aspengine.ASPCapability;
import com.aliyun.wuying.aspsdk.aspengine.DataChannel;
import com.aliyun.wuying.aspsdk.aspengine.DataChannelConnectState;
import com.aliyun.wuying.aspsdk.aspengine.IASPEngineListener;
import com.aliyun.wuying.aspsdk.aspengine.IASPEngineTraceListener;
import com.aliyun.wuying.aspsdk.aspengine.IRequestSystemPermissionListener;
import com.aliyun.wuying.aspsdk.aspengine.IStatisticsListener;
import com.aliyun.wuying.aspsdk.aspengine.SystemPermission;
import com.aliyun.wuying.aspsdk.aspengine.ui.StreamView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.google.gson.reflect.TypeToken;
import com.htyun.yunsj.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.volcengine.cloudphone.apiservice.PodControlService;
import com.volcengine.phone.VePhoneEngine;
import com.wuying.wytrace.TraceManager;

import io.flutter.plugins.ClipboardAdapter;
import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.baidu.CustomPopup;
import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.baidu.DeviceAdapter;
import io.flutter.plugins.baidu.GgyCloudPhoneActivity;
import io.flutter.plugins.baidu.MenuAdapter;
import io.flutter.plugins.baidu.MenuBean;
import io.flutter.plugins.baidu.RestartCustomPopup;
import io.flutter.plugins.hm.HMCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.util.AspAdbUtil;
import io.flutter.plugins.util.ClickUtil;
import io.flutter.plugins.util.CommandUtils;
import io.flutter.plugins.util.Configs;
import io.flutter.plugins.view.ProFloatMenuView;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AliCloudPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "YYY";
    /**
     * Only this request code is handled in onRequestPermissionsResult; it is the code
     * requestMultiplePermissions uses.
     */
    private static final int MULTI_PERMISSION_REQUEST_CODE = 200;
    /**
     * Assigned from the layout in initView and set to null once disposed, either in onDestroy or
     * just before switching to another device on the aliyun path; onDestroy checks for null, so
     * dispose runs only once.
     */
    private StreamView mStreamView = null;
    private ImageView mBackBtn, mHomeBtn, mMenuBtn;
    private LinearLayout mNavBar, mLlSelectRes;
    private FrameLayout mLoadingLL;
    private TextView mLoadingText;
    private ProFloatMenuView mMenuView;
    private XPopup.Builder builder;
    /**
     * Time of the last back press that only showed the exit hint; a second press within 3000 ms of
     * it finishes the activity.
     */
    private long mBackClickTime;
    /**
     * Last Surface rotation constant received over the data channel. It starts at 0, which equals
     * Surface.ROTATION_0, so the bottom navigation bar is used until a rotation command arrives.
     */
    private int mRotation;
    private ImageView mBackBtnRight, mHomeBtnRight, mMenuBtnRight;
    private LinearLayout mNavBarRight;
    private RecyclerView mRecyclerView;
    private LinearLayout mDrawerLayout;
    private String mName;
    /**
     * Sent as the Authorization header on every backend request in this class and copied into the
     * Bundle for the next device screen.
     */
    private String mToken;
    /**
     * Device code shown as the ID in the drawer; getAllDevices drops the device with this code
     * from the list.
     */
    private String mId;
    private String mIcon;
    private TextView mTvDeviceName;
    private TextView mTvDeviceId;
    private TextView mTvRes;
    private TextView mTvPing;
    private RecyclerView mRvMenu;
    private LinearLayout mLeft;
    private LinearLayout mLLShadow;
    private ImageView mIvDeviceIcon;
    /**
     * Inserted into the restart URL by reset.
     */
    private String mUphoneId;
    String userId;
    private MenuAdapter mMenuAdapter;
    /**
     * Cloud id of the current device. getDeviceInfo returns early when the chosen device has the
     * same cloud id, and the upload menu item passes it on as codes.
     */
    private String code;
    /**
     * Maps quality popup positions 0, 1, 2 to grade levels 3, 2, 1, the values setSelectGradeLevel
     * expects.
     */
    private int[] quality = new int[]{3, 2, 1};
    /**
     * Full menu in a fixed order. changeClipboardState reads indices 3 and 4, and the standby
     * toggle reads size() - 2. Inserting or reordering entries changes which items those calls
     * update.
     */
    private List<MenuBean> mMenuBeans = new ArrayList<>();

    /**
     * Clipboard history shown in the dialog, newest first, at most 10 entries after
     * getClipboardContent. That method replaces the list whenever stored or current clipboard text
     * exists.
     */
    private List<String> mTexts = new ArrayList<>();
    /**
     * Intent extras exactly as received; StreamView.start gets this Bundle as the engine
     * configuration.
     */
    private Bundle mConfigs = null;

    /**
     * Shows at most one of the two navigation bars. Neither shows when isShowVirtual is false.
     * Rotations 90 and 270 show the side bar, and any other rotation shows the bottom bar. Both
     * are hidden first, so a rotation change never leaves both visible.
     */
    private void changeNavBarUI() {
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mNavBarRight.setVisibility(View.GONE);
        mNavBar.setVisibility(View.GONE);
        if (isShowVirtual) {
            if (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270) {
                mNavBarRight.setVisibility(View.VISIBLE);
            } else {
                mNavBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counter view inside the clipboard dialog. Only showClipboardDialog assigns it, so that
     * dialog must have been opened before deleteClipboardItem or the clean button update it.
     */
    TextView tvClipboardCount;

    /**
     * Engine lifecycle callbacks, registered on the StreamView delegate in initView before start.
     * Only the success callback changes the UI; failure shows a toast and the others only log.
     */
    private IASPEngineListener mListener = new IASPEngineListener() {
        /**
         * 连接已经成功建立，可以接收视频数据流。
         */
        public void onConnectionSuccess(int reconnectAttempt) {
            // Logs whether the engine reports the new display policy capability; no decision
            // depends on the result.
            Log.i(TAG, "onConnectionSuccess, supportNewDisplayPolicy: "
                    + mStreamView.getASPEngineDelegate().checkCapability(ASPCapability.SUPPORT_NEW_DISPLAY_POLICY));
            // Everything below touches views, so it goes through runOnUiThread. That call runs the
            // block at once when already on the main thread and posts it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading overlay gives way to the stream, nav bar and floating menu only
                    // after the connection exists.
                    mLoadingLL.setVisibility(View.GONE);
                    mStreamView.setVisibility(View.VISIBLE);
                    changeNavBarUI();
                    mMenuView.setVisibility(View.VISIBLE);
                    // When the enhanced clipboard is off, non-empty local clipboard text is
                    // cleared and then handed to sendClipboardText. That method only copies the
                    // text back to the local clipboard.
                    boolean open = SPUtils.getInstance().getBoolean("openClipboard");
                    if (!open) {
                        String localContent = ClipboardUtils.getText().toString().trim();
                        if (!TextUtils.isEmpty(localContent)) {
                            ClipboardUtils.copyText("");
                            sendClipboardText(localContent);
                        }
                    }
                    // Applies the stored grade, defaulting to 3 (432 x 768), now that the stream
                    // is live; initView started the stream with -1 profile values.
                    setSelectGradeLevel(SPUtils.getInstance().getInt("gradeLevel", 3));
                    // Loads the clipboard history so the clipboard dialog has data, then records
                    // the page event with the current time as the end of initialization.
                    getClipboardContent();
                    uploadUmeng(getCurrentTime());
                }
            });
        }

        /**
         * 连接无法建立时通过此接口通知客户，通知错误码。
         * errorCode: 错误码
         * errorMsg: 错误信息
         */
        public void onConnectionFailure(int errorCode, String errorMsg) {
            Log.i(TAG, "onConnectionFailure errorCode:" + errorCode + " errorMsg:" + errorMsg);
            // Shows the engine error code and message as a long toast; the activity stays open on
            // the loading overlay.
            ToastUtils.showLong("errorCode:" + errorCode + "=" + errorMsg);
        }

        public void onEngineError(int errorCode, String errorMsg) {
            Log.i(TAG, "onEngineError errorCode:" + errorCode + " errorMsg:" + errorMsg);
        }

        /**
         * 提示当前已经与服务侧断开连接。
         */
        public void onDisconnected(int reason) {
            Log.i(TAG, "onDisconnected reason=" + reason);
        }

        public void onReconnect(int reconnectAttempt) {
            Log.i(TAG, "onReconnect");

        }

        public void onFirstFrameRendered(long renderedTimestamp) {
            Log.i(TAG, "onFirstFrameRendered");
        }

        public void onPolicyUpdate(final String policy) {
            Log.i(TAG, "policy=" + policy + ", supportNewDisplayPolicy: "
                    + mStreamView.getASPEngineDelegate().checkCapability(ASPCapability.SUPPORT_NEW_DISPLAY_POLICY));
        }

        public void onSessionSuccess() {
            Log.i(TAG, "onSessionSuccess, supportNewDisplayPolicy: "
                    + mStreamView.getASPEngineDelegate().checkCapability(ASPCapability.SUPPORT_NEW_DISPLAY_POLICY));
        }

        public void onDisposed() {
            Log.i(TAG, "onDispose");
        }
    };

    /* 渲染内核输出trace日志，开发者可以通过此回调 上报到自己的后台监控服务器中。 */
    private IASPEngineTraceListener mTraceListener = new IASPEngineTraceListener() {
        @Override
        public void onSendTrace(String traceEvent, String traceData) {
            // Forwards engine trace events unchanged to TraceManager; onCreate sets TraceManager's
            // context before initView registers this listener.
            TraceManager.getInstance().sendTrace(traceEvent, traceData);
        }

        @Override
        public void onSendBizTrace(String user_name, String actionId, String method_group, int duration, String nearest_tpid, boolean report_now) {
            TraceManager.getInstance().sendBizTrace(user_name, actionId, method_group, duration, nearest_tpid, report_now);
        }
    };
    /**
     * Collects page-event fields: the current time, the page name, the init time captured in
     * onCreate and the end time passed in by the connection callback.
     */
    private void uploadUmeng(String endTime) {
        Map map = new HashMap<>();
        map.put("event_id", "page");
        map.put("event_time", getCurrentTime());
        map.put("page_name", "device");
        map.put("type", "page");
        map.put("init_time",initTime);
        map.put("init_end_time",endTime);
    }

    /**
     * Formats the current wall-clock time as yyyy-MM-dd HH:mm:ss in the default time zone. Each
     * call makes its own formatter, so no SimpleDateFormat instance is shared between threads.
     */
    private String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Set in onCreate before the layout is inflated, so it marks when this session screen started.
     */
    private String initTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android throws if a feature
        // is requested after content is set; that is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on, removes the status bar, and lets the activity show over the lock
        // screen and turn the display on while streaming.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Applies the immersive flags from getSystemUiVisibility so the local navigation bar does
        // not cover the stream.
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        // Registration lets onMessageEvent receive LogoutMessage; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initTime = getCurrentTime();
        setContentView(R.layout.activity_ali_cloud_phone);
        // Gives TraceManager a context before initView registers the trace listener that forwards
        // to it.
        TraceManager.getInstance().setContext(getApplicationContext());
        // Order matters here. initData fills mConfigs and the fields that initView (which starts
        // the stream with mConfigs) and initAliDevice (which fills the drawer views) read.
        initData();
        initView();
        initAliDevice();
    }

    /**
     * Fills the drawer header from the extras and the quality label from the stored gradeLevel.
     * SPUtils.getInt without a default gives -1 when nothing is stored, so -1 and 3 both show
     * standard definition, 2 shows high definition and any other value shows ultra definition.
     */
    private void initAliDevice() {
        mTvDeviceName.setText(mName);
        mTvDeviceId.setText("ID：" + mId);
        Glide.with(this).load(mIcon).into(mIvDeviceIcon);
        int gradeLevel = SPUtils.getInstance().getInt("gradeLevel");
        if (gradeLevel == -1 || gradeLevel == 3) {
            mTvRes.setText("标清");
        } else if (gradeLevel == 2) {
            mTvRes.setText("高清");
        } else {
            mTvRes.setText("超清");
        }
        getAllDevices();
    }

    /**
     * Time of the last accepted drawer item click, used for a one-second debounce.
     */
    private long lastClickTime = 0;

    /**
     * Fetches the user's devices with nameSort=2 and lists them in the drawer. A 401 code asks
     * Flutter to log out through the method channel and closes this screen. A 200 code parses data
     * into Device objects. Any other code, a network error or a cancellation leaves the drawer as
     * it is.
     */
    private void getAllDevices() {
        RequestParams params = new RequestParams(Config.HOST + "userProduct/list");
        params.addHeader("Authorization", mToken);
        params.addParameter("nameSort", 2);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("kkk", "getAllDevices:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        // requireNonNull turns a missing logout channel into a
                        // NullPointerException, which the JSONException handler below does not
                        // catch.
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    if (jsonObject.getInt("code") == 200) {
                        String data = jsonObject.getString("data");
                        List<Device> list = GsonUtils.fromJson(data, new TypeToken<List<Device>>() {
                        }.getType());
                        // Removes the device whose code equals mId, so the drawer only offers
                        // other devices. The loop breaks right after the removal, so the for-each
                        // iterator never advances over the changed list.
                        for (Device device : list) {
                            if (device.getCode().equals(mId)) {
                                list.remove(device);
                                break;
                            }
                        }
                        // The adapter is rebuilt on each fetch. The click handler captures this
                        // filtered list, so a clicked position maps to the same Device shown in
                        // that row.
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(AliCloudPhoneActivity.this));
                        DeviceAdapter adapter = new DeviceAdapter(list);
                        mRecyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener((adapter1, view, position) -> {
                            long nowTime = System.currentTimeMillis();
                            // Two guards apply: a 1000 ms window on lastClickTime, then
                            // ClickUtil.validClick. Either one can drop the click.
                            if (nowTime - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = nowTime;
                            if (!ClickUtil.validClick()) {
                                return;
                            }
                            Device device = list.get(position);
                            // For supplier code baiduyun, the shared-token config is checked
                            // first. An authType of 1 together with a config value of "0" stops
                            // with an already-authorized toast. Otherwise the config value goes
                            // along to getDeviceInfo.
                            if (device.getSupplierCode().equals("baiduyun")) {
                                getConfig(new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(result);
                                            if (jsonObject1.getInt("code") == 401) {
                                                Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                                                finish();
                                                return;
                                            }
                                            if (jsonObject1.getInt("code") == 200) {
                                                JSONObject data = jsonObject1.getJSONObject("data");
                                                String connect_token_shared_v2 = data.getString("connect_token_shared_v2");
                                                Log.i("controlMode", connect_token_shared_v2);
                                                Log.e(TAG, "老弟来了吗123--"+device.getSupplierCode());
                                                if (device.getAuthType() == 1 && connect_token_shared_v2.equals("0")) {
                                                    ToastUtils.showLong("当前设备已授权");
                                                    return;
                                                }
                                                Log.e(TAG, "老弟来了吗");
                                                getDeviceInfo(device,connect_token_shared_v2);
                                            } else {
                                                ToastUtils.showLong(jsonObject1.getString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {

                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                            } else {
                                // Other suppliers skip the config request. Only huaweiyun devices
                                // with authType 1 are refused here, with the toast moved to the
                                // screen center.
                                if (device.getAuthType() == 1 && device.getSupplierCode().equals("huaweiyun")) {
                                    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                                    ToastUtils.showLong("当前设备已授权");
                                    return;
                                }
                                getDeviceInfo(device,"");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Requests connection data for the chosen device and hands over to the screen for its
     * supplier. It returns at once when the device has the current cloud id, and it closes the
     * drawer. The alias supplier code picks the endpoint: baiduyun, haimayun, huaweiyun,
     * zijieyunweihon, ggyun and aliyun each have a path, and any other code falls back to
     * phone/zjy/connect. The aliyun path POSTs JSON and reopens this activity; every other path
     * uses GET and opens another activity.
     */
    private void getDeviceInfo(Device device,String connect_token_shared_v2) {
        if (device.getCloudId().equals(code)) return;
        if (mMenuView.isDrawerLayoutIsOpen()) {
            mMenuView.closeDrawerLayout();
        }
        String supplierCode = device.getAliasSupplierCode();
        RequestParams params = new RequestParams(Config.HOST + (supplierCode.equals("baiduyun") ? "phone/connect/phone/v2" : (supplierCode.equals("haimayun") ? "phone/hmy/connect" : (supplierCode.equals("huaweiyun") ? "phone/hwy/connect" : (supplierCode.equals("zijieyunweihon") ? "phone/zjy/connectWH" : (supplierCode.equals("ggyun") ? "phone/connect/phone/GgyV2" : (supplierCode.equals("aliyun") ? "phone/connect/alyPhoneBatch" : "phone/zjy/connect")))))));
        params.addHeader("Authorization", mToken);
        params.addHeader("platform", "android");
        // Every connect request identifies the client platform and the local device id alongside
        // the user token.
        params.addHeader("devicesId", Configs.ANDROID_ID);
        // Sends the single device id as a JSON list under upIds and reads only the first element
        // of the returned data array.
        if(supplierCode.equals("aliyun")) {
            List<String> ids = new ArrayList<>();
            ids.add(device.getId());
            params.addBodyParameter("upIds", ids);
            params.setAsJsonContent(true);
            x.http().post(params, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // Returning false means xUtils does not take a cached body as the result, so
                    // onSuccess works from the network response.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        Log.e(TAG, "onSuccess");
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 401) {
                            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                            finish();
                            return;
                        }
                        if (jsonObject.getInt("code") == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject o = jsonArray.getJSONObject(0);
                            String upId = o.getString("upId");
                            String cmNo = o.getString("cmNo");
                            String connectToken = o.getString("connectToken");
                            Log.e(TAG, upId + ";" + cmNo);
                            // This Bundle serves two roles in the next instance. It is the engine
                            // config (id, uuid, ticket and the rtc, vdagent, perf_stat,
                            // orientation and permission flags), and it also supplies the fields
                            // initData reads (icon, deviceName, deviceId, code, uphoneId, token).
                            Bundle bundle = new Bundle();
                            Log.i(TAG, cmNo);
                            bundle.putString("id", cmNo);
                            bundle.putString("uuid", "wyClient");
                            bundle.putString("ticket", connectToken);
                            bundle.putBoolean("rtc", true);
                            bundle.putBoolean("vdagent", true);
                            bundle.putBoolean("perf_stat", true);
                            bundle.putBoolean("enable_screen_orientation_change", true);
                            bundle.putBoolean("takePermissionReq", false);
                            bundle.putString("OSType", "Android");
                            bundle.putInt("clientType", 0);

                            bundle.putString("icon", device.getIcon());
                            bundle.putString("deviceName", device.getName());
                            bundle.putString("deviceId", device.getCode());
                            bundle.putString("code", device.getCloudId());
                            bundle.putString("uphoneId", upId);
                            bundle.putString("token", mToken);
                            bundle.putInt("authType", (int) device.getAuthType());
                            bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                            //销毁
                            mStreamView.dispose();
                            mStreamView = null;
                            ActivityUtils.startActivity(bundle, AliCloudPhoneActivity.class);
                            finish();
                        } else {
                            ToastUtils.showLong(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // Any failure, including an empty data array at getJSONObject(0), is only
                        // logged, and the current session stays open.
                        Log.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures show a short toast and leave the current session running.
                    ToastUtils.showShort(ex.getLocalizedMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // The other suppliers identify the device by cloudId and type=cph_app_server in the
            // query string.
            params.addQueryStringParameter("cloudId", device.getCloudId());
            if (supplierCode.equals("baiduyun")) {
                // idleTime is 86400 seconds (24 * 60 * 60) when stayOnStandby is on and 300
                // seconds (5 * 60) otherwise. The standby menu item sends the same pair to
                // setAutoRecycleTime.
                params.addParameter("idleTime", SPUtils.getInstance().getBoolean("stayOnStandby", false) ? (24 * 60 * 60) : (5 * 60));
            }
            params.addQueryStringParameter("type", "cph_app_server");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 401) {
                            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                            finish();
                            return;

                        }
                        if (jsonObject.getInt("code") == 200) {
                            Bundle bundle = new Bundle();
                            // accessKeyId and apiToken arrive Base64-encoded and encrypted.
                            // decodeAES decrypts them, then replaceLM cuts everything from the
                            // first non-alphanumeric character. For example, "ab12" followed by
                            // zero bytes becomes "ab12". accessKey is passed on as received.
                            if (supplierCode.equals("haimayun")) {
                                String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                                String apiToken = jsonObject.getJSONObject("data").getString("apiToken");
                                String accessKey = jsonObject.getJSONObject("data").getString("accessKey");
                                accessKeyId = decodeAES(accessKeyId);
                                apiToken = decodeAES(apiToken);
                                accessKeyId = replaceLM(accessKeyId);
                                apiToken = replaceLM(apiToken);
                                bundle.putString("accessKeyId", accessKeyId);
                                bundle.putString("apiToken", apiToken);
                                bundle.putString("accessKey", accessKey);
                            }
                            // baiduyun and ggyun get the whole data object as a JSON string.
                            // grantControl defaults to CONTROL and isAuthorizedOperate to 0 when
                            // the response lacks them.
                            if(supplierCode.equals("baiduyun")) {
                                String deviceInfo = JsonUtils.getString(jsonObject, "data");
                                JSONObject data = jsonObject.getJSONObject("data");
                                String grantControl = "CONTROL";
                                int isAuthorizedOperate = 0;
                                if (data.has("grantControl")) {
                                    grantControl = JsonUtils.getString(data, "grantControl");
                                }
                                if (data.has("isAuthorizedOperate")) {
                                    isAuthorizedOperate = JsonUtils.getInt(data, "isAuthorizedOperate");
                                }
                                bundle.putString("deviceInfo", deviceInfo);
                                bundle.putString("grantControl", grantControl);
                                bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
                            }
                            if(supplierCode.equals("ggyun")) {
                                String deviceInfo = JsonUtils.getString(jsonObject, "data");
                                JSONObject data = jsonObject.getJSONObject("data");
                                String grantControl = "CONTROL";
                                int isAuthorizedOperate = 0;
                                if (data.has("grantControl")) {
                                    grantControl = JsonUtils.getString(data, "grantControl");
                                }
                                if (data.has("isAuthorizedOperate")) {
                                    isAuthorizedOperate = JsonUtils.getInt(data, "isAuthorizedOperate");
                                }
                                bundle.putString("deviceInfo", deviceInfo);
                                bundle.putString("grantControl", grantControl);
                                bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
                            }
                            // Both zijie codes read the same credential fields; isWhZjPhone tells
                            // the next screen which variant it is. Plain zijieyun reached the
                            // fallback endpoint phone/zjy/connect.
                            if(supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon")) {
                                String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                                String accessKeySecret = jsonObject.getJSONObject("data").getString("accessKeySecret");
                                String token = jsonObject.getJSONObject("data").getString("token");
                                String productId = jsonObject.getJSONObject("data").getString("productId");
                                String connectUserId = jsonObject.getJSONObject("data").getString("connectUserId");
                                bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                                bundle.putInt("authType", (int) device.getAuthType());
                                bundle.putString("productId", productId);
                                bundle.putString("accessKey", accessKeyId);
                                bundle.putString("connectUserId", connectUserId);
                                bundle.putString("secretAccessKey", accessKeySecret);
                                bundle.putString("zj_token", token);
                                bundle.putString("userId", "" + device.getUserId());
                                bundle.putBoolean("isWhZjPhone", supplierCode.equals("zijieyunweihon"));
                            }
                            // The connection fields from the response are stored under
                            // cloudPhone-prefixed keys, with the user id as a string.
                            if (supplierCode.equals("huaweiyun")) {
                                String ip = jsonObject.getJSONObject("data").getString("ip");
                                String port = jsonObject.getJSONObject("data").getString("port");
                                String session_id = jsonObject.getJSONObject("data").getString("session_id");
                                String ticket = jsonObject.getJSONObject("data").getString("ticket");
                                String aes_key = jsonObject.getJSONObject("data").getString("aes_key");
                                String auth_ts = jsonObject.getJSONObject("data").getString("auth_ts");
                                bundle.putString("cloudPhoneIp", ip);
                                bundle.putString("cloudPhonePort", port);
                                bundle.putString("cloudPhoneSessionId", session_id);
                                bundle.putString("cloudPhoneTicket", ticket);
                                bundle.putString("cloudPhoneAesKey", aes_key);
                                bundle.putString("cloudPhoneAuthTs", auth_ts);
                                bundle.putString("userId", "" + device.getUserId());
                            }
                            // These keys are written for every supplier after the branches above,
                            // so authType and isAuthorizedOperate here replace the values those
                            // branches put. supplierCode is the device's own code, while routing
                            // used the alias code.
                            bundle.putString("icon", device.getIcon());
                            bundle.putString("deviceName", device.getName());
                            bundle.putString("id", device.getCode());
                            bundle.putString("code", device.getCloudId());
                            bundle.putString("supplierCode", device.getSupplierCode());
                            bundle.putString("uphoneId", device.getId());
                            bundle.putString("token", mToken);
                            bundle.putInt("authType", (int) device.getAuthType());
                            bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                            // The target depends on the alias code. haimayun goes to
                            // HMCloudPhoneActivity and both zijie codes go to
                            // ZjCloudPhoneActivity. huaweiyun goes to HWCloudPhoneActivity and
                            // ggyun to GgyCloudPhoneActivity. Any other code, including baiduyun,
                            // goes to BaiduCloudPhoneActivity. Finishing afterwards lets onDestroy
                            // dispose the stream.
                            ActivityUtils.startActivity(bundle, supplierCode.equals("haimayun") ? HMCloudPhoneActivity.class : ((supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon")) ? ZjCloudPhoneActivity.class : (supplierCode.equals("huaweiyun") ? HWCloudPhoneActivity.class : (supplierCode.equals("ggyun")) ? GgyCloudPhoneActivity.class : BaiduCloudPhoneActivity.class)));
                            finish();
                        } else {
                            ToastUtils.showLong(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(ex.getLocalizedMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Returns true only for a non-empty string made entirely of ASCII letters and digits; the
     * pattern is compiled on every call.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the prefix before the first character that is not an ASCII letter or digit, checked
     * one character at a time. For example, "ab-c" gives "ab", a fully alphanumeric string is
     * returned whole, and an empty string gives an empty string.
     */
    public String replaceLM(String str) {
        int index = str.length();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!isAlphanumeric(String.valueOf(c))) {
                index = i;
                break;
            }
        }
        return str.substring(0, index);
    }

    /**
     * Base64-decodes the input, decrypts it with AES in CBC mode without padding using the fixed
     * key and IV below, and reads the bytes as UTF-8. Without padding, the input must be a whole
     * number of 16-byte blocks, and any filler in the last block stays in the output, which
     * replaceLM then trims. Any exception yields an empty string.
     */
    public String decodeAES(String ePassword) {
        try {
            SecretKeySpec skeyspec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("YOUR_AES_IV_16B_".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeyspec, iv);
            byte[] decrypted = cipher.doFinal(Base64.decode(ePassword, Base64.DEFAULT));
            return new String(decrypted, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches the public config entry connect_token_shared_v2 with the user token. The caller's
     * callback gets the raw response, and the returned handle can cancel the request.
     */
    private Callback.Cancelable getConfig(Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(Config.HOST + "public/get/config");
        params.addHeader("Authorization", mToken);
        params.addQueryStringParameter("key", "connect_token_shared_v2");
        return x.http().get(params, callback);
    }

    /**
     * Receives LogoutMessage on the main thread. It finishes every activity in ActivityUtils' list
     * except the last one, MainActivity and ZjCloudPhoneActivity instances, and then finishes this
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage message) {
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (int i = 0; i < activityList.size() - 1; i++) {
            Activity activity = activityList.get(i);
            if (!(activity instanceof MainActivity) && !(activity instanceof ZjCloudPhoneActivity))
                ActivityUtils.finishActivity(activity);
        }
        finish();
    }

    /**
     * Binds the views, builds the drawer and menu, configures the StreamView, registers every
     * engine listener and channel, and finally starts the stream. It relies on initData having
     * filled mConfigs, mToken and code.
     */
    private void initView() {
        mLoadingText = findViewById(R.id.loading_txt);
        mLoadingLL = findViewById(R.id.loading_ll);
        mNavBar = findViewById(R.id.nav_bar);
        mMenuBtn = findViewById(R.id.ic_menu);
        mHomeBtn = findViewById(R.id.ic_home);
        mBackBtn = findViewById(R.id.ic_back);
        mMenuBtn.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mNavBarRight = findViewById(R.id.nav_bar_right);
        mMenuBtnRight = findViewById(R.id.ic_menu_right);
        mHomeBtnRight = findViewById(R.id.ic_home_right);
        mBackBtnRight = findViewById(R.id.ic_back_right);
        mMenuBtnRight.setOnClickListener(this);
        mHomeBtnRight.setOnClickListener(this);
        mBackBtnRight.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mMenuView = findViewById(R.id.float_menu);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        // The floating menu opens and closes this drawer, and other code here queries it through
        // isDrawerLayoutIsOpen and closeDrawerLayout.
        mMenuView.setDrawerLayout(mDrawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);
        // The drawer starts one screen width to the left, off screen. A Z of 10000 draws the
        // drawer and its left panel above the stream view.
        mDrawerLayout.setTranslationX(-ScreenUtils.getScreenWidth());
        mDrawerLayout.setZ(10000);
        mLeft.setZ(10000);
        mLLShadow = findViewById(R.id.llShadow);
        // Tapping the shadow beside the drawer closes it.
        mLLShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuView.closeDrawerLayout();
            }
        });
        mIvDeviceIcon = findViewById(R.id.ivDeviceIcon);
        mTvDeviceName = findViewById(R.id.tvDeviceName);
        mTvDeviceId = findViewById(R.id.tvDeviceId);
        mLlSelectRes = findViewById(R.id.llSelectRes);
        // The builder anchors the quality list popup to the resolution row.
        builder = new XPopup.Builder(AliCloudPhoneActivity.this).watchView(mLlSelectRes);
        mLlSelectRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popup labels are standard, high and ultra definition at positions 0 to 2, which
                // quality maps to grades 3, 2 and 1.
                builder.asAttachList(new String[]{"标清", "高清", "超清"}, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        setSelectGradeLevel(quality[position]);
                    }
                }).show();
            }
        });
        mTvRes = findViewById(R.id.tvRes);
        mTvPing = findViewById(R.id.tvPing);
        mRvMenu = findViewById(R.id.rvMenu);
        // The menu shows as a grid of three columns.
        mRvMenu.setLayoutManager(new GridLayoutManager(AliCloudPhoneActivity.this, 3));
        // Each MenuBean takes a title, an icon, the type that the click switch uses, and whether
        // it starts hidden.
        mMenuBeans.add(new MenuBean("上传", R.drawable.i3, 0, false));
        mMenuBeans.add(new MenuBean("重启", R.drawable.i8, 1, false));
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        // The label and icon show the action that the next tap will take, based on the current
        // isShowVirtual value.
        mMenuBeans.add(new MenuBean(isShowVirtual ? "隐藏虚拟键" : "显示虚拟键", isShowVirtual ? R.drawable.i18 : R.drawable.i17, 2, false));
        mMenuBeans.add(new MenuBean("增强剪切板", R.drawable.switch_c, 3, false));
        // The clipboard history item starts hidden; changeClipboardState shows it only while the
        // enhanced clipboard is on.
        mMenuBeans.add(new MenuBean("剪切板", R.drawable.i9, 4, true));
        boolean stayOn = SPUtils.getInstance().getBoolean("stayOnStandby", false);
        mMenuBeans.add(new MenuBean("保持待机", stayOn ? R.drawable.switch_o : R.drawable.switch_c, 7, false));
        mMenuBeans.add(new MenuBean("退出", R.drawable.i5, 6, false));
        // Only visible entries reach the adapter, so adapter positions differ from mMenuBeans
        // indices whenever an entry is hidden.
        List<MenuBean> showMenus = new ArrayList<>();
        for (MenuBean menu : mMenuBeans) {
            if (!menu.getHide()) {
                showMenus.add(menu);
            }
        }
        mMenuAdapter = new MenuAdapter(showMenus);
        mRvMenu.setAdapter(mMenuAdapter);
        // This call needs mMenuAdapter to exist because it calls setList, so it comes after the
        // adapter is created.
        changeClipboardState();
        mMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // getData holds the visible list, so the position is looked up among visible items
                // and the item's type, not its position, chooses the action.
                MenuBean menuBean = (MenuBean) adapter.getData().get(position);
                switch (menuBean.getType()) {
                    case 0:
                        Bundle extras = new Bundle();
                        extras.putString("token", mToken);
                        extras.putString("codes", code);
                        ActivityUtils.startActivity(extras, CloudStorageActivity.class);
                        break;
                    case 1:
                        // Confirming a restart sends the restart request and finishes at once. The
                        // request's callbacks also call finish when they return.
                        new XPopup.Builder(AliCloudPhoneActivity.this).asCustom(new RestartCustomPopup(AliCloudPhoneActivity.this, new RestartCustomPopup.OnRestartClickListener() {
                            @Override
                            public void onRestart() {
                                reset();
                                finish();
                            }
                        })).show();
                        break;
                    case 2:
                        changeNavBarStatus(menuBean);
                        break;
                    case 3:
                        Map report;
                        // Each branch only opens a confirm popup. Confirming flips openClipboard
                        // and rebuilds the menu; cancelling changes nothing.
                        boolean isOpen = SPUtils.getInstance().getBoolean("openClipboard", false);
                        report = new HashMap<>();
                        if (isOpen) {
                            new XPopup.Builder(AliCloudPhoneActivity.this).asConfirm("", "还原剪贴板后，长按内容可直接粘贴到输入框\n", () -> {
                                        SPUtils.getInstance().put("openClipboard", false);
                                        changeClipboardState();
                                    }).setCancelText("取消").setConfirmText("还原")
                                    .show();
                        } else {
                            new XPopup.Builder(AliCloudPhoneActivity.this).asConfirm("", "增强后可粘贴内容增加至10个需手动复制\n", () -> {
                                        SPUtils.getInstance().put("openClipboard", true);
                                        changeClipboardState();
                                    }).setCancelText("取消").setConfirmText("增强")
                                    .show();
                        }
                        report.put("is_enabled", isOpen ? "0" : "1");
                        break;
                    case 4:
                        // Reloads the history from the preference and current clipboard text
                        // before the dialog shows it.
                        getClipboardContent();
                        showClipboardDialog();
                        break;
                    case 6:
                        // When remind_flag is true, exit is immediate; otherwise CustomPopup is
                        // shown and handles the exit.
                        boolean remindFlag = SPUtils.getInstance().getBoolean("remind_flag", false);
                        report = new HashMap<>();
                        report.put("cloud_phone_type", mTvDeviceName.getText().toString());
                        report.put("cloud_phone_type_id", mTvDeviceId.getText().toString());
                        if (remindFlag) {
                            finish();
                            return;
                        }
                        report = new HashMap<>();
                        report.put("click_exit_cloud_phone_popup_no_reminder", "true");
                        new XPopup.Builder(AliCloudPhoneActivity.this).asCustom(new CustomPopup(AliCloudPhoneActivity.this)).show();
                        break;
                    case 7:
                        // Flips stayOnStandby, changes the icon of the entry at size() - 2 (the
                        // standby toggle), and tells the VePhoneEngine pod control service to use
                        // 86400 or 300 seconds; the callback result is ignored.
                        boolean status = SPUtils.getInstance().getBoolean("stayOnStandby", false);
                        boolean newStatus = !status;
                        report = new HashMap<>();
                        report.put("is_enabled", !status ? "1" : "0");
                        SPUtils.getInstance().put("stayOnStandby", newStatus);
                        mMenuBeans.get(mMenuBeans.size() - 2).setIcon(!status ? R.drawable.switch_o : R.drawable.switch_c);
                        mMenuAdapter.notifyDataSetChanged();

                        VePhoneEngine.getInstance().getPodControlService().setAutoRecycleTime(!status ? (24 * 60 * 60) : (5 * 60), new PodControlService.SetAutoRecycleTimeCallback() {
                            @Override
                            public void onResult(int i, long l) {

                            }
                        });
                        break;
                }
            }
        });
        mStreamView = findViewById(R.id.stream_view);
        // The stream renders into a TextureView with desktop mode and desktop gestures off.
        mStreamView.enableTextureView(true);
        mStreamView.enableDesktopMode(false);
        mStreamView.enableDesktopGesture(false);
        // fit_video_content defaults to true, which scales the video to its content; false fills
        // the whole view.
        boolean fit_video_content = SPUtils.getInstance().getBoolean("fit_video_content", true);
        mStreamView.scaleStreamVideo(fit_video_content ? StreamView.ScaleType.FIT_STREAM_CONTENT : StreamView.ScaleType.FILL_STREAM_VIEW);
        // The stream resolution is not aligned with the surface size, so the video profile set
        // later decides the stream size.
        mStreamView.getASPEngineDelegate().setAlignStreamResolutionWithSurfaceSize(false);
        // Profile values of -1 are used until onConnectionSuccess applies the stored grade through
        // setSelectGradeLevel.
        mStreamView.setVideoProfile(-1,-1,-1, null);
        // The SDK does not start cpd itself; startCpd is called only from this activity, after the
        // camera permission check.
        mStreamView.enableSDKLoadCpdToStart(false);
        // Statistics updates carry the network latency; it is posted to the view's thread and
        // shown as milliseconds in the drawer.
        mStreamView.getASPEngineDelegate().registerStatisticsListener(new IStatisticsListener() {
            @Override
            public void onStatisticsInfoUpdate(StatisticsInfo statisticsInfo) {
                mStreamView.post(new Runnable() {
                    @Override
                    public void run() {
                        String ping = String.valueOf(statisticsInfo.mNetworkLatencyMS);
                        mTvPing.setText(ping + "ms");
                    }
                });
            }
        });

        mStreamView.getASPEngineDelegate().registerASPEngineListener(mListener);
        mStreamView.getASPEngineDelegate().registerASPEngineTraceListener(mTraceListener);

        // Every system permission request from the engine is logged and answered with false.
        mStreamView.getASPEngineDelegate().registerSystemPermissionListener(new IRequestSystemPermissionListener() {
            @Override
            public boolean onRequestSystemPermission(SystemPermission permission) {
                Log.i(TAG, "onRequestSystemPermission " + permission);
                return false;
            }
        });

        /* 配置 LYNC 通道和数据通道 */
        mStreamView.getASPEngineDelegate().addLyncChannel(AspAdbUtil.getInstance());

        // Messages on this channel are decoded as UTF-8 and passed to CommandUtils, which reports
        // rotation, camera-authorize and unknown commands.
        mStreamView.getASPEngineDelegate().addDataChannel(new DataChannel("wy_vdagent_default_dc") {

            @Override
            protected void onConnectStateChanged(DataChannelConnectState state) {
                Log.i("ASPEngineJ", "wy_vdagent_default_dc dc connection state changed to " + state);
            }

            @Override
            protected void onReceiveData(byte[] data) {
                String msg;
                try {
                    msg = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    msg = new String(data);
                }
                Log.i("ASPEngineJ", "wy_vdagent_default_dc dc received " + data.length + " bytes data:" + msg);

                CommandUtils.parseCommand(msg, new CommandUtils.CommandListener() {
                    @Override
                    public void onUnknownCommand(String cmd) {

                    }

                    @Override
                    public void onRotation(int orientation) {
                        // Rotation goes to the main thread. For example, 1 (Surface.ROTATION_90)
                        // locks landscape and 3 (ROTATION_270) locks reverse landscape, and any
                        // other value locks portrait. mRotation is stored first so changeNavBarUI
                        // picks the matching bar.
                        runOnUiThread(() -> {
                            // 更新旋转角度
                            Log.e(TAG, "onRotation =" + orientation);
                            mStreamView.setSurfaceRotation(orientation);
                            mRotation = orientation;
                            changeNavBarUI();
                            if (orientation == Surface.ROTATION_90) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else if (orientation == Surface.ROTATION_270) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        });
                    }

                    @Override
                    public void onCameraAuthorize() {
                        // A camera request from the remote side leads to the permission check
                        // before startCpd.
                        checkStartCpd();
                    }
                });
            }
        });

        /* 发起连接 */
        mStreamView.start(mConfigs);
    }


    /**
     * Runs on the main thread. startCpd runs at once when the camera is already granted; otherwise
     * camera and audio permissions are requested and the result arrives in
     * onRequestPermissionsResult.
     */
    private void checkStartCpd() {
        // 请求摄像头权限
        runOnUiThread(() -> {
            if (checkCameraPermission()) {
                startCpd();
            } else {
                requestMultiplePermissions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes fall through after the super call with no action.
        switch (requestCode) {
            case MULTI_PERMISSION_REQUEST_CODE:
                handleMultiPermissionResult(permissions, grantResults);
                break;

        }
    }

    /**
     * 处理多权限结果
     */
    private void handleMultiPermissionResult(String[] permissions, int[] grantResults) {
        // startCpd runs only if every result is granted. An empty result array leaves allGranted
        // true, so it also leads to startCpd.
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            startCpd();
        } else {
            // 部分权限被拒绝
            handlePermissionDenied();
        }
    }

    /**
     * 打开应用设置页面
     */
    private void openAppSettings() {
        // Opens the system details page for this package so the user can enable the camera
        // permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 处理权限被拒绝的情况
     */
    private void handlePermissionDenied() {
        // When Android says no rationale is needed after a denial, the user has chosen not to be
        // asked again. That case gets a dialog with a link to settings; a plain denial only gets a
        // toast.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // 用户选择了"不再询问"，引导用户到设置页面手动开启
            new AlertDialog.Builder(this)
                    .setTitle("权限被永久拒绝")
                    .setMessage("您已永久拒绝相机权限，如需使用此功能，请到设置中手动启用权限")
                    .setPositiveButton("去设置", (dialog, which) -> {
                        openAppSettings();
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        } else {
            Toast.makeText(this, "相机权限被拒绝", Toast.LENGTH_SHORT).show();
        }
    }


    private void requestMultiplePermissions() {
        Log.i(TAG, "requestMultiplePermissions ");
        // Asks for CAMERA and RECORD_AUDIO in a single request under
        // MULTI_PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, MULTI_PERMISSION_REQUEST_CODE);
    }


    private void startCpd() {
        // Depends on mStreamView still being set, which is true until dispose in onDestroy or a
        // device switch.
        mStreamView.getEngine().startCpd();
    }

    private boolean checkCameraPermission() {
        // Only the camera is checked, so with the camera already granted startCpd runs without
        // asking for RECORD_AUDIO.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Syncs the menu with openClipboard. The history entry (index 4) is hidden when the option is
     * off, and the toggle entry (index 3) gets the matching icon and title. The visible list is
     * then rebuilt and handed to the adapter.
     */
    private void changeClipboardState() {
        boolean isOpen = SPUtils.getInstance().getBoolean("openClipboard", false);
        mMenuBeans.get(4).setHide(!isOpen);
        mMenuBeans.get(3).setIcon(isOpen ? R.drawable.switch_o : R.drawable.switch_c);
        mMenuBeans.get(3).setTitle(isOpen ? "还原剪切板" : "增强剪切板");
        List<MenuBean> showMenus = new ArrayList<>();
        for (MenuBean menu : mMenuBeans) {
            if (!menu.getHide()) {
                showMenus.add(menu);
            }
        }
        mMenuAdapter.setList(showMenus);
    }

    /**
     * Calls the restart endpoint for mUphoneId. Any non-401 reply shows a success toast and
     * finishes, and a 401 reply logs out. A network error shows its message and finishes too. An
     * unparsable body is rethrown as RuntimeException.
     */
    private void reset() {
        RequestParams params = new RequestParams(Config.HOST + "phone/restart/" + mUphoneId);
        params.addHeader("Authorization", mToken);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    ToastUtils.showShort("操作成功!");
                    finish();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getLocalizedMessage());
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void sendClipboardText(String content) {
        // Only writes the text to the local clipboard through ClipboardUtils; nothing else is
        // sent.
        ClipboardUtils.copyText(content);
    }

    /**
     * Removes the entry at the given position, passed as a string and parsed back to an int. Index
     * 0 is the newest entry, so the local clipboard is cleared too. The remaining entries are
     * joined with commas in ClipboardAdapter's entry form and stored; an empty list stores an
     * empty string. Requires the dialog to be open, since it updates its counter and adapter.
     */
    private void deleteClipboardItem(String position) {
        int i = Integer.parseInt(position);
        String c = "";
        if (i == 0) ClipboardUtils.copyText("");
        mTexts.remove(i);
        if (mTexts.size() == 0) {
            SPUtils.getInstance().put("clipboard", "");
            ClipboardUtils.copyText("");
        } else {
            for (int j = 0; j < mTexts.size(); j++) {
                if (j == mTexts.size() - 1) {
                    c += ClipboardAdapter.clipboardEntry(mTexts.get(j));
                } else c += ClipboardAdapter.clipboardEntry(mTexts.get(j)) + ",";
            }
            SPUtils.getInstance().put("clipboard", c);
        }
        // The counter reads "10/" followed by the number of remaining entries, for example "10/3".
        tvClipboardCount.setText("10/" + mTexts.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog that back presses and outside taps cannot close; only the close icon cancels
     * it. A new ClipboardAdapter wraps the current mTexts list, so deletions and clearing change
     * the same list the adapter shows.
     */
    private void showClipboardDialog() {
        View inflate = View.inflate(this, R.layout.dialog_clipboard, null);

        tvClipboardCount = inflate.findViewById(R.id.tvClipboardCount);
        ImageView ivClipboardClose = inflate.findViewById(R.id.ivClipboardClose);
        Button btnClipboardClean = inflate.findViewById(R.id.btnClipboardClean);
        RecyclerView rvClipboard = inflate.findViewById(R.id.rvClipboard);
        tvClipboardCount.setText("10/" + mTexts.size());
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialog_Common).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();
        rvClipboard.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClipboardAdapter(mTexts);
        rvClipboard.setAdapter(adapter);
        // Tapping an entry copies it to the local clipboard; deleting passes the position to
        // deleteClipboardItem.
        adapter.setCopyOnListener(content -> {
            sendClipboardText(content);
        });
        adapter.setOnDeleteListener(i -> {
            deleteClipboardItem(i + "");
        });
        ivClipboardClose.setOnClickListener(v -> {
            dialog.cancel();
        });
        btnClipboardClean.setOnClickListener(v -> {
            // After confirmation, clears the list, the local clipboard and the stored history,
            // then resets the counter to "10/0".
            new XPopup.Builder(AliCloudPhoneActivity.this).asConfirm("", "将会删除所有剪贴板内容\n确认清空？", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    mTexts.clear();
                    ClipboardUtils.clear();
                    SPUtils.getInstance().put("clipboard", "");
                    tvClipboardCount.setText("10/0");
                    adapter.notifyDataSetChanged();
                }
            }).setConfirmText("确认").setCancelText("取消").show();
        });
    }

    /**
     * Adapter of the clipboard dialog that was built most recently; deleteClipboardItem and the
     * clean button refresh it.
     */
    private ClipboardAdapter adapter;

    /**
     * Merges the stored history with the current clipboard text and stores it again. Both sides
     * are wrapped in commas, so only whole entries match. For example, with stored "A,B" and
     * current text B, ",A,B," already contains ",B,", so nothing is added; text C gives "C,A,B".
     * With empty storage the result "C," splits into one element, because split drops trailing
     * empty strings. The list is then cut to 10 entries and written back.
     */
    private void getClipboardContent() {
        String c = SPUtils.getInstance().getString("clipboard");
        String text = ClipboardUtils.getText().toString().trim();
        if (!TextUtils.isEmpty(text) && !(("," + c + ",").contains("," + ClipboardAdapter.clipboardEntry(text) + ","))) {
            c = ClipboardAdapter.clipboardEntry(text) + "," + c;
        }
        // With nothing stored and an empty clipboard, it returns here and mTexts keeps its old
        // contents.
        if (TextUtils.isEmpty(c)) return;
        String[] s = c.split(",");
        mTexts = new ArrayList<>();
        for (int i = 0; i < s.length; i++) {
            mTexts.add(ClipboardAdapter.clipboardText(s[i]));
        }
        if (mTexts.size() > 10) {
            mTexts = mTexts.subList(0, 10);
        }
        c = "";
        for (int j = 0; j < mTexts.size(); j++) {
            if (j == mTexts.size() - 1) {
                c += ClipboardAdapter.clipboardEntry(mTexts.get(j));
            } else c += ClipboardAdapter.clipboardEntry(mTexts.get(j)) + ",";
        }
        SPUtils.getInstance().put("clipboard", c);
    }

    /**
     * Flips isShowVirtual, and the entry's title and icon then show the opposite action. The menu
     * is refreshed and changeNavBarUI shows or hides the bars at once.
     */
    private void changeNavBarStatus(MenuBean menuBean) {
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        if (isShowVirtual) {
            SPUtils.getInstance().put("isShowVirtual", false);
            menuBean.setTitle("显示虚拟键");
            menuBean.setIcon(R.drawable.i17);
        } else {
            SPUtils.getInstance().put("isShowVirtual", true);
            menuBean.setTitle("隐藏虚拟键");
            menuBean.setIcon(R.drawable.i18);
        }
        mMenuAdapter.notifyDataSetChanged();
        changeNavBarUI();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a hint and is consumed. A second press within 3000 ms
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mBackClickTime > 3000) {
                mBackClickTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                return true;
            }
            finish();
            return super.onKeyDown(keyCode, event);
        }

        // Volume keys go to the remote phone as input keyevent commands and are consumed, so the
        // local volume does not change.
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_VOLUME_UP");
            return true;
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_VOLUME_DOWN");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化参数
     */
    private void initData() {
        // The starting intent must carry extras. With none, mConfigs is null and the first
        // getString throws. The same Bundle later goes to StreamView.start, so it also holds the
        // engine keys.
        mConfigs = getIntent().getExtras();
        userId = mConfigs.getString("userId");
        mName = mConfigs.getString("deviceName");
        mToken = mConfigs.getString("token");
        mId = mConfigs.getString("deviceId");
        mIcon = mConfigs.getString("icon");
        mUphoneId = mConfigs.getString("uphoneId");
        code = mConfigs.getString("code");
    }

    /**
     * Converts a Bundle to indented JSON, and a null Bundle gives "{}". Nested Bundles become
     * nested objects through recursion, ArrayLists become arrays, object arrays are copied item by
     * item, and other values are put as they are. A key that JSONObject rejects is printed and
     * skipped.
     */
    public static String bundleToJson(Bundle bundle) {
        if (bundle == null) return "{}";

        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                if (value instanceof Bundle) {
                    json.put(key, new JSONObject(bundleToJson((Bundle) value)));
                } else if (value instanceof ArrayList) {
                    json.put(key, new JSONArray((ArrayList) value));
                } else if (value != null && value.getClass().isArray()) {
                    JSONArray array = new JSONArray();
                    for (Object item : (Object[]) value) {
                        array.put(item);
                    }
                    json.put(key, array);
                } else {
                    json.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // If indented output fails, the compact form is returned.
            return json.toString(2); // 缩进2空格
        } catch (JSONException e) {
            return json.toString();
        }
    }


    private static int getSystemUiVisibility() {
        // Hides the navigation and status bars. Sticky immersive mode brings them back briefly on
        // a swipe and hides them again.
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Stores the grade and streams at 432 x 768 for 3, 576 x 1024 for 2, and 720 x 1280 for any
     * other value. For example, picking "ultra" (position 2) passes quality[2] = 1, so the profile
     * is 720 x 1280 and the label is ultra definition.
     */
    private void setSelectGradeLevel(int quality) {
        SPUtils.getInstance().put("gradeLevel", quality);
        mTvRes.setText(quality == 3 ? "标清" : quality == 2 ? "高清" : "超清");
        mStreamView.setVideoProfile(quality == 3 ? 432 : quality == 2 ? 576 : 720, quality == 3 ? 768 : quality == 2 ? 1024 : 1280, -1, null);
    }


    @Override
    protected void onDestroy() {
        // The null check avoids disposing twice when a device switch has already disposed the
        // stream.
        if (mStreamView != null) {
            mStreamView.dispose();
            mStreamView = null;
        }
        // Unregistering matches the register call in onCreate, so no LogoutMessage reaches a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both bars send the same commands. Back, home and menu buttons become input keyevent
     * KEYCODE_BACK, KEYCODE_HOME and KEYCODE_APP_SWITCH on the remote phone.
     */
    public void onClick(View view) {
        if (view == mBackBtn) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_BACK");
        } else if (view == mHomeBtn) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_HOME");
        } else if (view == mMenuBtn) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_APP_SWITCH");
        } else if (view == mBackBtnRight) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_BACK");
        } else if (view == mHomeBtnRight) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_HOME");
        } else if (view == mMenuBtnRight) {
            AspAdbUtil.getInstance().sendCmd("input keyevent KEYCODE_APP_SWITCH");
        }
    }
}
