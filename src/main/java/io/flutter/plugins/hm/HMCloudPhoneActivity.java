/*
 * Streams one cloud phone in an HmcpVideoView and lets the user switch to any of their other cloud
 * phones from a slide-in drawer. onCreate reads the connection extras, then initView builds the
 * menu and views and calls changeCloudPhone to start playback, and getAllDevices fills the drawer
 * list. Picking a device calls a provider-specific connect endpoint. The result either restarts
 * playback inside this same activity or launches another activity and finishes this one. A
 * CountDownTimer guards each connection attempt and re-fetches credentials when it runs out, until
 * the player's onSuccess cancels it and starts a once-per-second latency poll; menu switches and
 * the clipboard history persist in SPUtils.
 */
package io.flutter.plugins.hm;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.google.gson.reflect.TypeToken;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ClipBoardData;
import com.privilin.hmcp.beans.ClipBoardItemData;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.htyun.yunsj.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.flutter.plugins.ClipboardAdapter;
import io.flutter.plugins.ali.AliCloudPhoneActivity;
import io.flutter.plugins.baidu.CustomPopup;
import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.baidu.DeviceAdapter;
import io.flutter.plugins.baidu.GgyCloudPhoneActivity;
import io.flutter.plugins.baidu.GpsActivity;
import io.flutter.plugins.baidu.MenuAdapter;
import io.flutter.plugins.baidu.MenuBean;
import io.flutter.plugins.baidu.RestartCustomPopup;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.util.BitmapUtils;
import io.flutter.plugins.util.ClickUtil;
import io.flutter.plugins.util.Configs;
import io.flutter.plugins.util.ScreenDataManager;
import io.flutter.plugins.view.ProFloatMenuView;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.lang.reflect.Type;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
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

/**
 * Acts as its own player listener, its own click listener for the virtual back, home and menu
 * keys, and its own websocket send listener, so every SDK callback lands on this object and works
 * on the same fields.
 */
public class HMCloudPhoneActivity extends AppCompatActivity implements HmcpPlayerListener, View.OnClickListener, OnSendWsMessageListener {

    private final String TAG = "HMCloudPhoneActivity";

    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press always shows
     * the exit hint rather than leaving.
     */
    private long mBackClickTime;
    private ImageView mMenuBtn;
    private ImageView mHomeBtn;
    private ImageView mBackBtn;
    /**
     * Virtual key bar used whenever the screen rotation is not 90 degrees; checkVirtualBoard shows
     * at most one of this bar and mNavBarRight.
     */
    private LinearLayout mNavBar;

    private ImageView mMenuBtnRight;
    private ImageView mHomeBtnRight;
    private ImageView mBackBtnRight;
    private LinearLayout mNavBarRight;

    /**
     * Player user token; it comes from the intent first and is later replaced by decoded server
     * values after a reconnect or an in-place device switch.
     */
    private String mUserToken;
    /**
     * Access key id used as the first part of the cToken input in changeCloudPhone.
     */
    private String mAccessKeyId;
    private HmcpVideoView hmcpVideoView;
    /**
     * Login token sent as the Authorization header on every backend request and handed on to any
     * activity launched from here.
     */
    private String mToken;
    /**
     * Device code of the phone on screen; it is used as the player user id, shown as the ID label
     * and used to filter the drawer list.
     */
    private String mId;
    private String initTime;
    private String mName;
    private String mIcon;
    /**
     * Hex-encoded key passed to generateCToken.
     */
    private String mAccessKey;
    /**
     * Loading-screen image data read once in onCreate; it is either a URL starting with "http" or
     * base64 bitmap data.
     */
    private String mScreen;

    private LinearLayout mLLShadow;
    private ProFloatMenuView mMenuView;
    private RecyclerView mRecyclerView;
    private LinearLayout mDrawerLayout;
    private RecyclerView mRvMenu;
    private LinearLayout mLeft;

    private TextView mTvDeviceName;
    private TextView mTvDeviceId;
    private ImageView mIvDeviceIcon;

    private LinearLayout mLlSelectRes;
    private TextView mTvRes;
    private XPopup.Builder builder;

    /**
     * Maps a popup position to a stored grade level: position 0 gives 3, 1 gives 2 and 2 gives 1,
     * matching the labels that setSelectGradeLevel uses.
     */
    private int[] quality = new int[]{3, 2, 1};

    /**
     * Cloud id of the phone on screen; go2CloudPhone compares against it to skip re-selecting the
     * current phone, and the player and restart calls use it.
     */
    private String mCode;

    private FrameLayout mLoadingLL;
    private TextView mLoadingText;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds one connection attempt may take before startCountdown's onFinish asks for fresh
     * credentials.
     */
    private int mCountDown = 20000;
    /**
     * Number of credential re-fetches so far. It is never reset, so one activity gets at most five
     * re-fetches across all its attempts.
     */
    private int mCountDownCount = 0;
    private ImageView mIvDeviceScreen;
    /**
     * Full device list from the last getAllDevices response; it is filtered again after an
     * in-place switch so the new current device drops out.
     */
    List<Device> allDevices;
    DeviceAdapter devicesAdapter;
    private TextView mTvPing;
    private MenuAdapter mMenuAdapter;
    /**
     * Every menu item in a fixed order, hidden ones included. changeClipboardState reaches items
     * by index 3 and 4, and the standby switch by size minus 2, so the order built in initView
     * must not change.
     */
    private List<MenuBean> mMenuBeans = new ArrayList<>();
    TextView tvClipboardCount;
    /**
     * Clipboard history shown in the dialog, newest first; getClipboardContent replaces this list
     * object and caps it at 10 entries.
     */
    private List<String> mTexts = new ArrayList<>();
    private ClipboardAdapter adapter;
    private String mUphoneId;

    /**
     * Runs the latency poll started in onSuccess. stop() cancels it, and after that a
     * java.util.Timer accepts no new tasks.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClickUtil.isClickCloudPhone = true;
        // Start time kept for uploadUmeng, which pairs it with the end time taken when the player
        // reports success.
        initTime = getCurrentTime();
        // Registers for LogoutMessage and location strings; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Hides the status and navigation bars in sticky immersive mode, so a swipe only shows
        // them for a moment over the video.
        this.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.activity_hm_cloud_phone);
        // The extras are read before initView because initView ends with changeCloudPhone, which
        // builds the user info and the cToken from these fields.
        mUserToken = getIntent().getStringExtra("apiToken");
        mAccessKeyId = getIntent().getStringExtra("accessKeyId");
        mToken = getIntent().getStringExtra("token");
        mScreen = ScreenDataManager.getInstance().getScreenData();
        mId = getIntent().getStringExtra("id");
        mCode = getIntent().getStringExtra("code");
        mName = getIntent().getStringExtra("deviceName");
        mUphoneId = getIntent().getStringExtra("uphoneId");
        mIcon = getIntent().getStringExtra("icon");
        mAccessKey = getIntent().getStringExtra("accessKey");

        // Order matters: initView creates mRecyclerView and mMenuView, which getAllDevices'
        // callback and go2CloudPhone use.
        initView();
        getAllDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage event) {
        // Walks ActivityUtils' activity list up to but not including its last entry. It finishes
        // every activity that is neither a MainActivity nor an HMCloudPhoneActivity, then closes
        // this one; the subscription runs this on the main thread.
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (int i = 0; i < activityList.size() - 1; i++) {
            Activity activity = activityList.get(i);
            if (activity instanceof MainActivity) {

            } else if (activity instanceof HMCloudPhoneActivity) {

            } else {
                ActivityUtils.finishActivity(activity);
            }
        }
        this.finish();
    }

    private void uploadUmeng(String initEndTime) {
        Map<String, Object> umengData = new HashMap<>();
        umengData.put("event_id", "page");
        umengData.put("event_time", getCurrentTime());
        umengData.put("page_name", "device");
        umengData.put("type", "page");
        umengData.put("init_time", initTime);
        umengData.put("init_end_time", initEndTime);
    }

    private String getCurrentTime() {
        // A new SimpleDateFormat is built on every call because the class keeps mutable state and
        // isn't thread-safe; the time is formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    //获取设备列表
    private void getAllDevices() {
        // Asks for the user's device list, with nameSort 2 passed as is, and on success wires the
        // drawer RecyclerView and its click handling.
        RequestParams params = new RequestParams(Config.HOST + "userProduct/list");
        params.addHeader("Authorization", mToken);
        params.addParameter("nameSort", 2);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A 401 means the login is no longer accepted: the raw body goes to Flutter's
                    // logout method and this screen closes. Any other non-200 code returns quietly
                    // and leaves the drawer empty.
                    if (jsonObject.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    if (jsonObject.getInt("code") != 200) {
                        return;
                    }

                    String dataContent = jsonObject.getString("data");

                    Type type = new TypeToken<List<Device>>() {
                    }.getType();
                    // Gson turns the data array into Device objects; a missing data field throws
                    // JSONException, which the catch below only prints.
                    allDevices = GsonUtils.fromJson(dataContent, type);

                    // The phone on screen, the one whose code equals mId, is left out so it can't
                    // be picked again. For example, codes A, B, C with mId B leave A and C in the
                    // list.
                    List<Device> devices = new ArrayList<>();
                    for (Device allDevice : allDevices) {
                        if (!allDevice.getCode().equals(mId)) {
                            devices.add(allDevice);
                        }
                    }

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HMCloudPhoneActivity.this);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    devicesAdapter = new DeviceAdapter(devices);
                    mRecyclerView.setAdapter(devicesAdapter);
                    // ClickUtil.validClick drops taps that come too fast in a row. The position
                    // indexes the devices list captured by this lambda.
                    devicesAdapter.setOnItemClickListener((adapter, view, position) -> {
                        if (!ClickUtil.validClick()) return;
                        Device device = devices.get(position);
                        // Devices with this supplier code first need the connect_token_shared_v2
                        // config value, fetched through getConfig, before a connection is tried.
                        if (device.getSupplierCode().equals("baiduyun")) {
                            getConfig(new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        Log.i(TAG, "getConfig" + result);
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.getInt("code") == 401) {
                                            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                                            finish();
                                            return;
                                        }
                                        if (jsonObject.getInt("code") != 200) {
                                            ToastUtils.showLong(jsonObject.getString("msg"));
                                            return;
                                        }
                                        String connect_token_shared_v2 = jsonObject.getJSONObject("data").getString("connect_token_shared_v2");
                                        Log.i("controlMode", connect_token_shared_v2);
                                        // A device that was only shared with this user (authType
                                        // 1) is refused when the config value is "0"; a toast
                                        // explains and nothing is launched.
                                        if (device.getAuthType() == 1 && connect_token_shared_v2.equals("0")) {
                                            ToastUtils.showLong("当前设备已授权");
                                            return;
                                        }
                                        // The config value is passed on, but go2CloudPhone chooses
                                        // its endpoint from the alias supplier code.
                                        go2CloudPhone(device, connect_token_shared_v2);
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
                            // For this other supplier code, shared devices are refused at once
                            // without any request; the toast is centred first.
                            if (device.getAuthType() == 1 && device.getSupplierCode().equals("huaweiyun")) {
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("当前设备已授权");
                                return;
                            }
                            go2CloudPhone(device, "");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed list request is only logged; the drawer stays empty.
                Log.e("kkk", ex.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void go2CloudPhone(Device device, String connect_token_shared_v2) {
        // Picking the phone that is already on screen does nothing, since its cloud id equals
        // mCode.
        if (device.getCloudId().equals(mCode)) return;
        // The drawer closes before the request so the video is visible during the switch.
        if (mMenuView.isDrawerLayoutIsOpen()) {
            mMenuView.closeDrawerLayout();
        }

        // The endpoint comes from the alias supplier code, not the supplier code. Codes are
        // matched exactly, and any code not listed keeps the default phone/zjy/connect.
        String code = device.getAliasSupplierCode();
        String connect = "phone/zjy/connect";
        if (code.equals("haimayun")) connect = "phone/hmy/connect";
        if (code.equals("huaweiyun")) connect = "phone/hwy/connect";
        if (code.equals("zijieyunweihon")) connect = "phone/zjy/connectWH";
        if (code.equals("ggyun")) connect = "phone/connect/phone/GgyV2";
        if (code.equals("aliyun")) connect = "phone/connect/alyPhoneBatch";
        if (code.equals("baiduyun")) connect = "phone/connect/phone/yhPullStream";
        RequestParams params = new RequestParams(Config.HOST + connect);
        params.addHeader("Authorization", mToken);
        // The platform and device id headers go along with the same Authorization token used
        // elsewhere.
        params.addHeader("platform", "android");
        params.addHeader("devicesId", Configs.ANDROID_ID);
        // This code uses a POST with a JSON body that holds a single-item upIds list, instead of
        // the GET used for the others.
        if (code.equals("aliyun")) {
            List<String> upIds = new ArrayList<>();
            upIds.add(device.getId());
            params.addBodyParameter("upIds", upIds);
            params.setAsJsonContent(true);
            x.http().post(params, new Callback.CacheCallback<String>() {

                @Override
                public void onSuccess(String json) {
                    try {
                        // Any answer stops the pending reconnect countdown for the phone on
                        // screen, so it can't fire while this activity is being replaced.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getInt("code") == 401) {
                            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", json);
                            finish();
                            return;
                        }
                        if (jsonObject.getInt("code") != 200) {
                            ToastUtils.showLong(jsonObject.getString("msg"));
                            return;
                        }
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Only the first element of data is used; an empty array throws, and the
                        // catch below only logs it.
                        JSONObject data = dataArray.getJSONObject(0);
                        String upId = data.getString("upId");
                        String cmNo = data.getString("cmNo");
                        String connectToken = data.getString("connectToken");

                        // cmNo becomes the id and connectToken the ticket; fixed flags for the
                        // stream follow, then the device's own fields and the server's upId as
                        // uphoneId.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", cmNo);
                        bundle.putString("uuid", "wyClient");
                        bundle.putString("ticket", connectToken);
                        bundle.putBoolean("rtc", true);
                        bundle.putBoolean("vdagent", true);
                        // 启用性能统计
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
                        bundle.putInt("authType", (int) device.getAuthType()); //0本人，1授权
                        bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                        ActivityUtils.startActivity(bundle, AliCloudPhoneActivity.class);
                        // This activity finishes right after starting the next one, so only one
                        // player stays open.
                        finish();
                    } catch (Exception e) {
                        Log.e("YYY", e.getMessage());
                    }
                }

                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request only shows the error; the current stream keeps running.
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
            // The other codes send a GET with the device's cloud id as a query parameter.
            params.addParameter("cloudId", device.getCloudId());
            if (code.equals("baiduyun")) {
                // idleTime follows the standby menu switch: 86400 when it is on, otherwise 300,
                // passed as is.
                params.addParameter("idleTime", SPUtils.getInstance().getBoolean("stayOnStandby", false) ? 86400 : 300);
            }
            params.addQueryStringParameter("type", "cph_app_server");

            x.http().get(params,
                    new Callback.CommonCallback<String>() { // 定义回调，用于处理请求结果
                        @Override
                        public void onSuccess(String json) {
                            Log.i("HMCloudPhoneActivity", "connect/phone/v2===" + json);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getInt("code") == 401) {
                                    Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", json);
                                    finish();
                                    return;
                                }
                                if (jsonObject.getInt("code") != 200) {
                                    ToastUtils.showLong(jsonObject.getString("msg"));
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                // Devices with this code stay in this activity. The decoded
                                // credentials and the device fields replace the current ones,
                                // changeCloudPhone restarts playback on the existing
                                // HmcpVideoView, and the drawer is filtered again so the new
                                // device drops out.
                                if (code.equals("haimayun")) {
                                    String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                                    String apiToken = jsonObject.getJSONObject("data").getString("apiToken");
                                    String accessKey = jsonObject.getJSONObject("data").getString("accessKey");
                                    // Each credential is Base64-decoded and decrypted, then cut
                                    // down to its leading letters and digits; a value that fails
                                    // to decode ends up as "".
                                    String decodedKeyId = decodeAES(accessKeyId);
                                    String token = decodeAES(apiToken);
                                    String keyId = replaceLM(decodedKeyId);
                                    String userToken = replaceLM(token);
                                    mUserToken = userToken;
                                    mAccessKeyId = keyId;
                                    mId = device.getCode();
                                    mCode = device.getCloudId();
                                    mName = device.getName();
                                    mUphoneId = device.getId();
                                    mIcon = device.getIcon();
                                    mAccessKey = accessKey;

                                    changeCloudPhone();

                                    List<Device> lastDevices = new ArrayList<>();
                                    for (Device allDevice : allDevices) {
                                        if (!allDevice.getCode().equals(mId)) {
                                            lastDevices.add(allDevice);
                                        }
                                    }
                                    devicesAdapter.setList(lastDevices);
                                } else {
                                    // For these codes the whole data object goes on as deviceInfo
                                    // text. grantControl defaults to "CONTROL" and
                                    // isAuthorizedOperate to 0 when the response leaves them out.
                                    if (code.equals("ggyun") || code.equals("baiduyun")) {
                                        String deviceInfo = JsonUtils.getString(jsonObject, "data");
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        String grantControl;
                                        int isAuthorizedOperate;
                                        if (data.has("grantControl"))
                                            grantControl = JsonUtils.getString(data, "grantControl");
                                        else
                                            grantControl = "CONTROL";
                                        if (data.has("isAuthorizedOperate"))
                                            isAuthorizedOperate = JsonUtils.getInt(data, "isAuthorizedOperate");
                                        else isAuthorizedOperate = 0;
                                        bundle.putString("deviceInfo", deviceInfo);
                                        bundle.putString("grantControl", grantControl);
                                        bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
                                    }
                                    // Both codes share this credential set; isWhZjPhone tells the
                                    // target activity which of the two codes the device uses.
                                    if (code.equals("zijieyun") || code.equals("zijieyunweihon")) {
                                        String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                                        String accessKeySecret = jsonObject.getJSONObject("data").getString("accessKeySecret");
                                        String zj_token = jsonObject.getJSONObject("data").getString("token");
                                        String productId = jsonObject.getJSONObject("data").getString("productId");
                                        String connectUserId = jsonObject.getJSONObject("data").getString("connectUserId");

                                        bundle.putString("connectUserId", connectUserId);
                                        bundle.putString("productId", productId);
                                        bundle.putString("accessKey", accessKeyId);
                                        bundle.putString("secretAccessKey", accessKeySecret);
                                        bundle.putString("zj_token", zj_token);
                                        bundle.putString("userId", device.getUserId() + "");
                                        bundle.putBoolean("isWhZjPhone", code.equals("zijieyunweihon"));
                                        bundle.putInt("authType", (int) device.getAuthType());
                                        bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                                    }

                                    // The connection fields from the response are renamed with a
                                    // cloudPhone prefix for the target activity.
                                    if (code.equals("huaweiyun")) {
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
                                        bundle.putString("userId", device.getUserId() + "");
                                    }

                                    // These fields go into every non-alias launch bundle, whatever
                                    // the supplier code.
                                    bundle.putString("icon", device.getIcon());
                                    bundle.putString("deviceName", device.getName());

                                    bundle.putString("id", device.getCode());
                                    bundle.putString("code", device.getCloudId());
                                    bundle.putString("supplierCode", device.getSupplierCode());
                                    bundle.putString("uphoneId", device.getId());
                                    bundle.putString("token", mToken);

                                    // Clears the shared loading-image data, which onCreate here
                                    // reads into mScreen, so a later screen reading it gets an
                                    // empty value rather than this device's image.
                                    ScreenDataManager.getInstance().setScreenData("");

                                    // Picks the target activity by code; any code not matched by
                                    // the earlier arms falls through to GgyCloudPhoneActivity.
                                    ActivityUtils.startActivity(bundle,
                                            code.equals("haimayun") ? HMCloudPhoneActivity.class :
                                                    code.equals("zijieyun") || code.equals("zijieyunweihon") ? ZjCloudPhoneActivity.class :
                                                            code.equals("huaweiyun") ? HWCloudPhoneActivity.class :
                                                                    code.equals("ggyun") || code.equals("baiduyun") ? GgyCloudPhoneActivity.class : GgyCloudPhoneActivity.class);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A network failure only shows the error text.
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

    private Callback.Cancelable getConfig(Callback.CommonCallback<String> myCallback) {
        // Fetches the single connect_token_shared_v2 setting. The caller's callback gets the raw
        // body, and the returned Cancelable can stop the request.
        RequestParams params = new RequestParams(Config.HOST + "public/get/config");
        params.addHeader("Authorization", mToken);
        params.addQueryStringParameter("key", "connect_token_shared_v2");
        return x.http().get(params, myCallback);
    }

    public String replaceLM(String input) {
        // Keeps the run of letters and digits at the start of input and drops everything from the
        // first other character on. decodeAES decrypts with no padding removal, so this cuts off
        // whatever bytes trail the value in its last block. For example, "Ab9-x" stops at index 3
        // and returns "Ab9"; "" or text starting with "-" returns "".
        int index = input.length();
        for (int i = 0; i < input.length(); i++) {
            if (!isAlphanumeric(String.valueOf(input.charAt(i)))) {
                index = i;
                break;
            }
        }
        // Keep only the leading alphanumeric characters
        return input.substring(0, index);
    }

    public boolean isAlphanumeric(String str) {
        // Only ASCII letters and digits match, so accented letters or other scripts end the run in
        // replaceLM. An empty string returns false because + needs at least one character.
        String regex = "^[a-zA-Z0-9]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches()) {
            return false;
        } else {
            return true;
        }
    }

    public String decodeAES(String text) {
        String key = "YOUR_AES_KEY_16B";
        String v = "YOUR_AES_IV_16B_";
        // Base64-decodes text and decrypts it with AES in CBC mode with no padding, using the
        // fixed key and IV bytes. NoPadding needs a decoded length that is a multiple of 16. That
        // case, bad Base64 or any other failure prints the stack trace and returns "", which
        // replaceLM keeps as "".
        try {
            Key ekey = new SecretKeySpec(key.getBytes(), "AES");
            AlgorithmParameterSpec vkey = new IvParameterSpec(v.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, ekey, vkey);
            byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(decrypted, Charsets.UTF_8);
        } catch (Exception error) {
            error.printStackTrace();
        }
        return "";
    }


    @Override
    protected void onStart() {
        // Each lifecycle step is passed to the player before the framework's own handling.
        hmcpVideoView.onStart();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        hmcpVideoView.onRestart(-1);
        super.onRestart();
    }

    //发送剪切板
    private void sendClipBoardData(String copiedText) {
        // Wraps the text as one text/plain item with code "paste" and dataType 0, serialises it
        // with JsonUtil and sends it over the player's websocket as a clipboard message. Success
        // or failure comes back through sendWsMessageSuccess or sendWsMessageFail on this
        // activity.
        java.util.List<ClipBoardItemData> itemDataList = new ArrayList<>();
        ClipBoardItemData itemData = new ClipBoardItemData();
        itemData.itemType = "text/plain";
        itemData.itemData = copiedText;
        itemDataList.add(itemData);
        com.privilin.hmcp.beans.ClipBoardData clipBoardData = new ClipBoardData();
        clipBoardData.data = itemDataList;
        clipBoardData.dataType = 0;
        clipBoardData.code = "paste";
        // send message
        hmcpVideoView.sendWsMessage(JsonUtil.toJsonString(clipBoardData), WsMessageType.CLIPBOARD_TYPE, this);
    }

    @Override
    protected void onResume() {
        hmcpVideoView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        hmcpVideoView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        hmcpVideoView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // stop() releases the player, the latency timer and the menu dialog. Cancelling the
        // countdown keeps its onFinish from re-fetching credentials or calling finish after
        // destruction.
        stop();
        super.onDestroy();
        Log.e("kkk", "onDestroy");
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void stop() {
        // Releases the player first, then stops the latency poll for good; mMenuView is set by
        // initView during onCreate.
        if (hmcpVideoView != null) {
            hmcpVideoView.onDestroy();
        }
        timer.cancel();
        mMenuView.dismissMenuDialog();
    }


    private void changeCloudPhone() {
        // Starts or restarts playback for the device held in the fields. It shows the loading
        // overlay, arms a fresh countdown, sets UserInfo from mId and mUserToken, and plays with a
        // bundle keyed by mCode. Each call stores a new timer in countDownTimer, so callers cancel
        // the old one first wherever one may still be running.
        mLoadingLL.setVisibility(View.VISIBLE);
        startCountdown();
        // 设置用户信息
        UserInfo userInfo = new UserInfo();
        userInfo.userId = mId;
        userInfo.userToken = mUserToken;
        hmcpVideoView.setUserInfo(userInfo);
        // 开始播放
        Bundle bundle = new Bundle();
        // The same fixed app name goes into the bundle and into the token input, so the two must
        // stay equal.
        String appName = "com.privilin.cloudphone.game";
        bundle.putString("appName", appName);
        // The token input is the plain join accessKeyId + appName + mCode; for example, "K1", the
        // app name and "C9" give "K1" + app name + "C9". If generateCToken fails, null goes into
        // both token keys.
        String key_cloudphone_token = generateCToken(mAccessKeyId + appName + mCode, mAccessKey);
        bundle.putString("key_cloudphone_token", key_cloudphone_token);
        bundle.putString("cToken", key_cloudphone_token);
        bundle.putString("key_cloudphone_id", mCode);
        bundle.putInt("streamType", 0);
        bundle.putSerializable("orientation", ScreenOrientation.PORTRAIT);
        // 开始播放
        hmcpVideoView.play(bundle);
        mTvDeviceId.setText("ID：" + mId);
        mTvDeviceName.setText(mName);
        Glide.with(this).load(mIcon).into(mIvDeviceIcon);
        // This label is only a first guess. getInt with no default gives -1 when the level was
        // never stored, which shows standard; onSuccess later applies the stored level through
        // setSelectGradeLevel, which sets the exact label.
        int gradeLevel = SPUtils.getInstance().getInt("gradeLevel");
        if (gradeLevel == -1 || gradeLevel == 3) {
            mTvRes.setText("标清");
        } else {
            mTvRes.setText("高清");
        }
    }

    //设置倒计时
    private void startCountdown() {
        // Counts mCountDown in 1-second ticks that only log. On expiry, once five re-fetches have
        // happened it toasts and closes. Otherwise it adds one to the counter and asks the hmy
        // connect endpoint for fresh credentials for mCode. Trace: the first expiry at 20 s sees 0
        // and re-fetches, and the count becomes 1; a good answer calls changeCloudPhone with a new
        // 20 s timer; the sixth expiry sees 5 and finishes.
        countDownTimer = new CountDownTimer(mCountDown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("kkk", "onTick => " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.e("kkk", "onFinish => ");
                Log.e("kkk", "设备连接失败 => ");
                if (mCountDownCount >= 5) {
                    Log.e("kkk", "设备连接超限 => ");
                    ToastUtils.showLong("设备连接异常,请稍后再试。");
                    finish();
                    return;
                }
                mCountDownCount++;
                RequestParams params = new RequestParams(Config.HOST + "phone/hmy/connect");
                params.addHeader("Authorization", mToken);
                params.addQueryStringParameter("cloudId", mCode);
                x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("code") == 401) {
                                Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", json);
                                finish();
                                return;
                            }
                            if (jsonObject.getInt("code") != 200) {
                                ToastUtils.showLong(jsonObject.getString("msg"));
                                // A rejected answer restarts the same timer so the next expiry
                                // tries again, unless the activity is already closing.
                                if (!isFinishing()) countDownTimer.start();
                                return;
                            }

                            String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                            String apiToken = jsonObject.getJSONObject("data").getString("apiToken");
                            String accessKey = jsonObject.getJSONObject("data").getString("accessKey");

                            String decodedKeyId = decodeAES(accessKeyId);
                            String token = decodeAES(apiToken);
                            String keyId = replaceLM(decodedKeyId);
                            String userToken = replaceLM(token);
                            mUserToken = userToken;
                            mAccessKeyId = keyId;
                            mAccessKey = accessKey;
                            // The old timer is cancelled before changeCloudPhone stores a new one
                            // in the field.
                            countDownTimer.cancel();
                            changeCloudPhone();
                        } catch (JSONException e) {
                            // A malformed body is rethrown unchecked instead of being retried.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure restarts the timer for another try, unless the
                        // activity is closing.
                        if (!isFinishing()) countDownTimer.start();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });

            }
        }.start();
    }

    private void initView() {
        mRvMenu = findViewById(R.id.rvMenu);
        // The menu is shown as a three-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRvMenu.setLayoutManager(gridLayoutManager);
        // Items are built in the fixed order that changeClipboardState and the standby switch rely
        // on. Each item's type number, not its position, drives the click switch below. Hidden
        // items, such as the clipboard list while the enhanced clipboard is off, are filtered out
        // before the adapter sees them.
        mMenuBeans.clear();
        mMenuBeans.add(new MenuBean("上传", R.drawable.i3, 0, false));
        mMenuBeans.add(new MenuBean("重启", R.drawable.i8, 1, false));
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mMenuBeans.add(new MenuBean(isShowVirtual ? "隐藏虚拟键" : "显示虚拟键", isShowVirtual ? R.drawable.i18 : R.drawable.i17, 2, false));
        mMenuBeans.add(new MenuBean("增强剪切板", R.drawable.switch_c, 3, false));
        mMenuBeans.add(new MenuBean("剪切板", R.drawable.i9, 4, true));
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
        mMenuBeans.add(new MenuBean("保持待机", stayOnStandby ? R.drawable.switch_o : R.drawable.switch_c, 7, false));
        mMenuBeans.add(new MenuBean("退出", R.drawable.i5, 6, false));
        List<MenuBean> newMenuBeans = new ArrayList<>();
        for (MenuBean mMenuBean : mMenuBeans) {
            if (!mMenuBean.getHide()) {
                newMenuBeans.add(mMenuBean);
            }
        }
        mMenuAdapter = new MenuAdapter(newMenuBeans);
        mRvMenu.setAdapter(mMenuAdapter);
        // changeClipboardState calls mMenuAdapter.setList, so it must run after the adapter
        // exists.
        changeClipboardState();
        mMenuAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The item is taken from the adapter's visible list, so the position matches the grid
            // the user tapped.
            MenuBean item = (MenuBean) adapter.getData().get(position);
            switch (item.getType()) {
                case 0:
                    // The upload screen gets the login token, the uphone id and the cloud id of
                    // the phone on screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("token", mToken);
                    bundle.putString("uphoneId", mUphoneId);
                    bundle.putString("codes", mCode);
                    ActivityUtils.startActivity(bundle, CloudStorageActivity.class);
                    break;
                case 1:
                    //重启
                    RestartCustomPopup restartCustomPopup = new RestartCustomPopup(this, new RestartCustomPopup.OnRestartClickListener() {
                        @Override
                        public void onRestart() {
                            // The restart goes through reset(), which closes this activity whether
                            // the request succeeds or fails.
                            reset();
                        }
                    });
                    new XPopup.Builder(this).asCustom(restartCustomPopup).show();
                    break;
                case 2:
                    // Flips the stored virtual-key flag and the item's label and icon, then
                    // redraws the grid and lets checkVirtualBoard show or hide the bars.
                    boolean isShowVirtual1 = SPUtils.getInstance().getBoolean("isShowVirtual", true);
                    if (isShowVirtual1) {
                        SPUtils.getInstance().put("isShowVirtual", false);
                        item.setTitle("显示虚拟键");
                        item.setIcon(R.drawable.i17);
                    } else {
                        SPUtils.getInstance().put("isShowVirtual", true);
                        item.setTitle("隐藏虚拟键");
                        item.setIcon(R.drawable.i18);
                    }
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("is_hidden", isShowVirtual1 ? "1" : "0");
                    adapter.notifyDataSetChanged();
                    checkVirtualBoard();
                    break;
                case 3:
                    // The flag only changes inside onConfirm. There changeClipboardState shows or
                    // hides the clipboard list item and swaps this switch's icon and title.
                    boolean isOpenClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
                    if (isOpenClipboard) {
                        new XPopup.Builder(HMCloudPhoneActivity.this).asConfirm("", "还原剪贴板后，长按内容可直接粘贴到输入框\n", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                SPUtils.getInstance().put("openClipboard", false);
                                changeClipboardState();
                            }
                        }).setCancelText("取消").setConfirmText("还原").show();
                    } else {
                        new XPopup.Builder(HMCloudPhoneActivity.this).asConfirm("", "增强后可粘贴内容增加至10个需手动复制\n", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                SPUtils.getInstance().put("openClipboard", true);
                                changeClipboardState();
                            }
                        }).setCancelText("取消").setConfirmText("增强").show();

                    }
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("is_enabled", isOpenClipboard ? "0" : "1");
                    break;
                case 4:
                    // The history is refreshed before the dialog builds its adapter, because
                    // getClipboardContent replaces the mTexts list object.
                    getClipboardContent();
                    showClipboardDialog();
                    break;
                case 5:
                    PermissionUtils.permission(PermissionConstants.getPermissions("LOCATION"))
                            .callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> permissionsGranted) {
                                    ActivityUtils.startActivity(GpsActivity.class);
                                }

                                @Override
                                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                                }
                            })
                            .request();
                    break;
                case 6:
                    // While remind_flag is unset, a CustomPopup is shown instead of leaving; once
                    // it is set, the exit item closes the activity directly.
                    boolean remind_flag = SPUtils.getInstance().getBoolean("remind_flag", false);
                    HashMap<String, Object> exitData = new HashMap<>();
                    exitData.put("cloud_phone_type", mTvDeviceName.getText().toString());
                    exitData.put("cloud_phone_type_id", mTvDeviceId.getText().toString());
                    if (!remind_flag) {
                        HashMap<String, Object> data1 = new HashMap<>();
                        data1.put("click_exit_cloud_phone_popup_no_reminder", "true");
                        new XPopup.Builder(this).asCustom(new CustomPopup(this)).show();
                    } else {
                        finish();
                    }
                    break;
                case 7:
                    // Flips the standby flag, which go2CloudPhone turns into idleTime. The switch
                    // sits at size minus 2 in the full list, just before exit. The visible list
                    // holds the same MenuBean objects, so notifyDataSetChanged redraws the new
                    // icon.
                    boolean stayOnStandby1 = SPUtils.getInstance().getBoolean("stayOnStandby", false);
                    HashMap<String, Object> data2 = new HashMap<>();
                    data2.put("is_enabled", stayOnStandby ? "1" : "0");
                    SPUtils.getInstance().put("stayOnStandby", !stayOnStandby1);
                    mMenuBeans.get(mMenuBeans.size() - 2).setIcon(!stayOnStandby1 ? R.drawable.switch_o : R.drawable.switch_c);
                    mMenuAdapter.notifyDataSetChanged();
                    break;
            }

        });

        // The player listeners are set before changeCloudPhone runs at the end of initView, so no
        // early callback is missed.
        hmcpVideoView = findViewById(R.id.game_view);
        hmcpVideoView.setHmcpPlayerListener(this);
        hmcpVideoView.setOnSendWsMessageListener(this);

        mNavBar = findViewById(R.id.nav_bar);
        mMenuBtn = findViewById(R.id.ic_menu);
        mHomeBtn = findViewById(R.id.ic_home);
        mBackBtn = findViewById(R.id.ic_back);

        // Both key bars route to onClick(View), which maps either set's back, home and menu icons
        // to the same key events.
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

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);
        // The drawer is parked one screen width to the left and lifted above the video. mMenuView,
        // given the drawer in onSuccess, slides it in; a tap on the shadow animates it back out
        // over 500 ms.
        mDrawerLayout.setTranslationX(-getScreenWidth());
        mDrawerLayout.setZ(10000);
        mLeft.setZ(10000);

        mLLShadow = findViewById(R.id.llShadow);
        mLLShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mDrawerLayout, "translationX", -getScreenWidth());
                animator.setDuration(500);
                animator.start();
            }
        });

        mTvPing = findViewById(R.id.tvPing);

        mMenuView = findViewById(R.id.float_menu);
        mTvDeviceName = findViewById(R.id.tvDeviceName);
        mTvDeviceId = findViewById(R.id.tvDeviceId);
        mIvDeviceIcon = findViewById(R.id.ivDeviceIcon);

        mLlSelectRes = findViewById(R.id.llSelectRes);
        // The listener set just below replaces this one, so taps on the resolution row never reach
        // onClick(View).
        mLlSelectRes.setOnClickListener(this);
        mTvRes = findViewById(R.id.tvRes);
        builder = new XPopup.Builder(this).watchView(mLlSelectRes);
        mLlSelectRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is anchored to the resolution row; the chosen position goes through
                // quality to a grade level.
                builder.asAttachList(new String[]{"标清", "高清", "超清"},
                        null,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                setSelectGradeLevel(quality[position]);
                            }
                        }).show();
            }
        });

        // 缓冲布局
        mLoadingLL = findViewById(R.id.loading_ll);
        mLoadingText = findViewById(R.id.loading_txt);
        // The overlay text and image cover the video until the player's onSuccess hides the
        // overlay.
        mLoadingText.setText("设备正在开机，请耐心等待");
        // 缓冲图片
        mIvDeviceScreen = findViewById(R.id.loading_img);
        // A null value shows no image; text starting with "http" loads as a URL, and anything else
        // is decoded as base64 into a Bitmap.
        if (mScreen != null) {
            if (mScreen.startsWith("http")) {
                Glide.with(this).load(mScreen).into(mIvDeviceScreen);
            } else {
                Bitmap bitmap = BitmapUtils.base64ToBitmap(mScreen);
                Glide.with(this).asBitmap().load(bitmap).into(mIvDeviceScreen);
            }
        }

        // Playback starts only after every view it writes to, such as the labels, the icon and the
        // loading overlay, exists.
        changeCloudPhone();
    }

    //剪切板Dialog
    private void showClipboardDialog() {
        // Builds a dialog over mTexts that can't be cancelled by back or by touching outside, so
        // only the close icon dismisses it. Copy taps send an entry to the cloud phone, delete
        // taps remove an entry by index, and the confirmed clear empties the list, the system
        // clipboard and the stored string.
        View inflate = View.inflate(this, R.layout.dialog_clipboard, null);
        tvClipboardCount = inflate.findViewById(R.id.tvClipboardCount);
        ImageView ivClose = inflate.findViewById(R.id.ivClipboardClose);
        Button btnClear = inflate.findViewById(R.id.btnClipboardClean);
        RecyclerView rvClipboard = inflate.findViewById(R.id.rvClipboard);
        tvClipboardCount.setText("10/" + mTexts.size());
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.myDialog_Common).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setView(inflate);
        alertDialog.show();
        //设置适配器
        rvClipboard.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the current mTexts object; deleteClipboardItem and the clear action
        // change that same list and then notify it.
        adapter = new ClipboardAdapter(mTexts);
        rvClipboard.setAdapter(adapter);
        adapter.setCopyOnListener((text) -> {
            sendClipBoardData(text);
        });
        adapter.setOnDeleteListener(i -> {
            deleteClipboardItem(i + "");
        });
        ivClose.setOnClickListener(v -> {
            alertDialog.cancel();
        });
        btnClear.setOnClickListener(v -> {
            String descript = "将会删除所有剪贴板内容\n确认清空？";
            new XPopup.Builder(this).asConfirm("", descript, new OnConfirmListener() {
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

    //删除剪切板
    private void deleteClipboardItem(String position) {
        // The index arrives as text and is parsed back; an index outside the list throws from
        // remove. Index 0 holds the system clipboard's text, because getClipboardContent puts it
        // first, so the system clipboard is emptied too or the entry would return on the next
        // read. The remaining entries are joined again with commas: [a, b, c] minus index 1 stores
        // entry(a),entry(c), and an empty list stores "".
        int i = Integer.parseInt(position);
        if (i == 0) {
            //首位，需要去除真实剪切板的值
            ClipboardUtils.copyText("");
        }
        mTexts.remove(i);
        String value = "";
        if (mTexts.size() == 0) {
            SPUtils.getInstance().put("clipboard", "");
            ClipboardUtils.copyText("");
        } else {
            for (int j = 0; j < mTexts.size(); j++) {
                if (j == mTexts.size() - 1) {
                    value += ClipboardAdapter.clipboardEntry(mTexts.get(j));
                } else {
                    value += ClipboardAdapter.clipboardEntry(mTexts.get(j)) + ",";
                }
            }
            SPUtils.getInstance().put("clipboard", value);
        }
        tvClipboardCount.setText("10/" + mTexts.size());
        adapter.notifyDataSetChanged();
    }

    //获取所有剪切板
    private void getClipboardContent() {
        // Merges the system clipboard into the stored comma-separated history, newest first.
        // Wrapping both sides in commas matches whole entries only. For example, stored "a,b" and
        // clipboard entry "c": ",a,b," lacks ",c,", so the result is "c,a,b". A clipboard entry
        // "a" is already present and isn't added twice. With nothing stored, "c," splits to just
        // ["c"], because String.split drops trailing empty strings.
        String clipboard = SPUtils.getInstance().getString("clipboard");
        String clipboardText = ClipboardUtils.getText().toString().trim();
        if (!TextUtils.isEmpty(clipboardText)) {
            if (!("," + clipboard + ",").contains("," + ClipboardAdapter.clipboardEntry(clipboardText) + ",")) {
                clipboard = ClipboardAdapter.clipboardEntry(clipboardText) + "," + clipboard;
            }
        }
        // With no stored history and an empty clipboard it returns early, leaving mTexts as it
        // was.
        if (TextUtils.isEmpty(clipboard)) return;
        String[] split = clipboard.split(",");
        mTexts = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            mTexts.add(ClipboardAdapter.clipboardText(split[i]));
        }
        // Only the 10 newest entries are kept, and that trimmed list is what gets written back.
        if (mTexts.size() > 10) {
            mTexts = mTexts.subList(0, 10);
        }
        String value = "";
        for (int j = 0; j < mTexts.size(); j++) {
            if (j == mTexts.size() - 1) {
                value += ClipboardAdapter.clipboardEntry(mTexts.get(j));
            } else {
                value += ClipboardAdapter.clipboardEntry(mTexts.get(j)) + ",";
            }
        }
        SPUtils.getInstance().put("clipboard", value);
    }

    private void checkVirtualBoard() {
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        // Both bars are hidden first so that at most one ends up visible. When keys are enabled,
        // rotation 90 uses the right bar; 0, 180 and 270 use mNavBar.
        mNavBar.setVisibility(View.GONE);
        mNavBarRight.setVisibility(View.GONE);
        if (isShowVirtual) {
            if (ScreenUtils.getScreenRotation(this) == 90) {
                mNavBarRight.setVisibility(View.VISIBLE);
            } else {
                mNavBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void reset() {
        // Asks the backend to restart the phone by uphone id. The response body isn't checked:
        // success toasts and closes, and failure shows the error and closes too.
        RequestParams params = new RequestParams(Config.HOST + "phone/restart/" + mUphoneId);
        params.addHeader("Authorization", mToken);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                ToastUtils.showShort("操作成功!");
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getLocalizedMessage());
                //界面关闭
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

    private void changeClipboardState() {
        // Index 4 is the clipboard list item and index 3 the enhance switch, in initView's order.
        // The visible list is rebuilt from mMenuBeans, so the list item appears only while the
        // enhanced clipboard is on.
        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
        mMenuBeans.get(4).setHide(!openClipboard);
        mMenuBeans.get(3).setIcon(openClipboard ? R.drawable.switch_o : R.drawable.switch_c);
        mMenuBeans.get(3).setTitle(openClipboard ? "还原剪切板" : "增强剪切板");
        List<MenuBean> newMenuBeans = new ArrayList<>();
        for (MenuBean mMenuBean : mMenuBeans) {
            if (!mMenuBean.getHide()) {
                newMenuBeans.add(mMenuBean);
            }
        }
        mMenuAdapter.setList(newMenuBeans);
    }

    private void setSelectGradeLevel(int gradeLevel) { // 1：超清  2：高清  3：标清
        // Stores the level, then maps it to a name: 3 is "标清", 2 is "高清", and anything else "超清".
        // It picks the SDK resolution whose name equals that text; with duplicate names the last
        // one wins, and if none matches null is passed as is. For example, popup position 1 gives
        // quality[1] = 2, which gives "高清".
        SPUtils.getInstance().put("gradeLevel", gradeLevel);
        List<ResolutionInfo> resolutionInfoList = HmcpManager.getInstance().getResolutionDatas();
        HashMap<String, Object> data = new HashMap<>();
        data.put("video_quality", gradeLevel);
        data.put("cloud_phone_type", mTvDeviceName.getText().toString());
        data.put("cloud_phone_type_id", mTvDeviceId.getText().toString());
        String qualityName = "";
        if (gradeLevel == 3) {
            qualityName = "标清";
            Log.e("kkk", "标清");
        } else if (gradeLevel == 2) {
            qualityName = "高清";
            Log.e("kkk", "高清");
        } else {
            qualityName = "超清";
            Log.e("kkk", "超清");
        }
        ResolutionInfo selectedResolution = null;
        for (int i = 0; i < resolutionInfoList.size(); i++) {
            ResolutionInfo resolutionInfo = resolutionInfoList.get(i);
            Log.e("kkk", resolutionInfo.toString());
            if (resolutionInfo.name.equals(qualityName))
                selectedResolution = resolutionInfo;
        }
        mTvRes.setText(qualityName);
        hmcpVideoView.onSwitchResolution(0, selectedResolution, 0);
    }

    private void exitPlay() {
        // Returns the launching intent with RESULT_OK before closing.
        setResult(Activity.RESULT_OK, this.getIntent());
        this.finish();
    }

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // Two presses within 3000 ms exit. A press at 10000 arms the exit, a press at 12500 is
        // 2500 later and exits, while a press at 14000 would only arm it again.
        if (nowTime - mBackClickTime > 3 * 1000) {
            mBackClickTime = nowTime;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        } else {
            exitPlay();
        }
    }

    private int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    private String generateCToken(String data, String hexKey) {
        try {
            // AES-encrypts data with the key parsed from hex, SHA-1 hashes the ciphertext and
            // hex-encodes the 20-byte digest. Any exception, such as a malformed hex key, yields
            // null.
            byte[] code = CryptoUtils.sha1(CryptoUtils.aesEncrypt(data.getBytes(), CryptoUtils.hexStringToByte(hexKey)));
            return CryptoUtils.byteToHexString(code);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onError(ErrorType errorType, String error) {
        Log.e("kkk", errorType.toString() + ";" + error);
    }

    @Override
    public void onSuccess() {
        // The stream is up: the reconnect countdown stops and the overlay hides. The delay poll
        // then runs every 1000 ms from time 0 on the Timer's own thread, skips a tick when there
        // is no delay info yet, and posts only the text update to the UI thread.
        countDownTimer.cancel();
        mLoadingLL.setVisibility(View.GONE);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                VideoDelayInfo clockDiffVideoLatencyInfo = hmcpVideoView.getClockDiffVideoLatencyInfo();
                if (clockDiffVideoLatencyInfo == null) return;
                int ping = clockDiffVideoLatencyInfo.getNetDelay();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvPing.setText(ping + "ms");
                    }
                });
            }
        }, 0, 1000);
        // The floating menu appears only once the stream works, and it gets the drawer it slides
        // in and out.
        mMenuView.setVisibility(View.VISIBLE);
        mMenuView.setDrawerLayout(mDrawerLayout);
        mMenuView.setOnclick(this);
        // The stored quality is applied on every connect; with none stored it defaults to 3, which
        // is "标清".
        int gradeLevel = SPUtils.getInstance().getInt("gradeLevel", 3); //默认标清
        setSelectGradeLevel(gradeLevel);
        //判断虚拟键
        checkVirtualBoard();

        String preLocation = SPUtils.getInstance().getString("pre_location");
        // A saved location is stored as two comma-separated numbers and is sent once the stream is
        // up.
        if (preLocation != null && !preLocation.equals("")) {
            String[] gps = preLocation.split(",");
            sendLocation(Float.parseFloat(gps[0]), Float.parseFloat(gps[1]));
        }
        uploadUmeng(getCurrentTime());
    }

    private void sendLocation(float longitude, float latitude) {
    }

    @Subscribe
    public void onEvent(String event) {
        // Any String posted on EventBus that holds a comma is read as two numbers, and the second
        // field goes into sendLocation's first parameter. The default thread mode runs this on the
        // poster's thread.
        if (event.contains(",")) {
            String[] split = event.split(",");
            if (hmcpVideoView != null) {
                sendLocation(Float.parseFloat(split[1]), Float.parseFloat(split[0]));
            }
        }
    }

    @Override
    public void onMessage(@NonNull Message message) {
        Log.e("kkk", "onMessage=" + message.toString());
    }

    @Override
    public void onSceneChanged(String sceneChanged) {
        try {
            JSONObject jsonObject = new JSONObject(sceneChanged);
            // Only firstFrameArrival acts; other scene ids, including cred and play, do nothing. A
            // body without sceneId throws JSONException, which is only printed.
            String sceneId = jsonObject.getString("sceneId");
            switch (sceneId) {
                case "cred":
                    break;
                case "play":
                    break;
                // Posted to the UI thread. With the enhanced clipboard off, the local clipboard
                // text is sent to the cloud phone and the local clipboard is emptied, so the
                // history refresh that follows finds no new clipboard text in that case.
                case "firstFrameArrival":
                    //第一帧回调
                    getWindow().getDecorView().post(() -> {
                        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard");
                        if (!openClipboard) {
                            String clipboardText = ClipboardUtils.getText().toString().trim();
                            if (!TextUtils.isEmpty(clipboardText)) {
                                ClipboardUtils.copyText("");
                                sendClipBoardData(clipboardText);
                            }
                        }
                        getClipboardContent();//获取剪切板
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStatus(int status, long progress, String error) {
        Log.e("kkk", "onPlayStatus=" + status + ";" + progress + ";" + error);
    }

    @Override
    public void HmcpPlayerStatusCallback(String status) {
        Log.e("kkk", "HmcpPlayerStatusCallback=" + status);
        try {
            JSONObject jsonObject = new JSONObject(status);
            // Status 1 calls play() with no bundle; every other status is only logged.
            int statusCode = jsonObject.getInt(StatusCallbackUtil.STATUS);
            switch (statusCode) {
                case 1:
                    hmcpVideoView.play();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerError(String errorCode, String errorInfo) {
        Log.e("kkk", "onPlayerError=" + errorCode + ";" + errorInfo);
    }

    @Override
    public void onPermissionNotGranted(String permissionInfo) {
        Log.e("kkk", "onPermissionNotGranted=" + permissionInfo);
        // Asks the user for the permission the player names; the result is ignored and the player
        // isn't told.
        PermissionUtils.permission(permissionInfo)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {

                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                    }
                })
                .request();
    }

    @Override
    public void onCloudDeviceStatus(String status) {

    }

    @Override
    public void onClick(View v) {
        // Both bar sets send the same back, home and menu key events to the cloud phone.
        if (v.getId() == R.id.ic_back_right || v.getId() == R.id.ic_back) {
            hmcpVideoView.sendKeyEvent(KeyType.KEY_BACK);
        } else if (v.getId() == R.id.ic_home_right || v.getId() == R.id.ic_home) {
            hmcpVideoView.sendKeyEvent(KeyType.KEY_HOME);
        } else if (v.getId() == R.id.ic_menu_right || v.getId() == R.id.ic_menu) {
            hmcpVideoView.sendKeyEvent(KeyType.KEY_MENU);
        }
    }

    @Override
    public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus cloudPlayerKeyboardStatus) {

    }

    @Override
    public void onExitQueue() {

    }

    @Override
    public void onInputDevice(int device, int state) {

    }

    @Override
    public void onInputMessage(String message) {

    }

    @Override
    public void onInterceptIntent(String intent) {

    }

    @Override
    public void onNetworkChanged(NetWorkState netWorkState) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the drawer is parked again at the new screen width, since its offset was
        // set from the old width. Both orientations re-check which key bar shows.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDrawerLayout.setTranslationX(-getScreenWidth());
            checkVirtualBoard();
        } else {
            checkVirtualBoard();
        }
    }


    /**
     * 发送消息成功
     */
    @Override
    public void sendWsMessageSuccess() {
        Log.e("kkk", "sendWsMessageSuccess");
    }

    /**
     * 发送消息失败
     *
     * @param reason 错误原因
     */
    @Override
    public void sendWsMessageFail(String reason) {
        Log.e("kkk", "sendWsMessageFail=" + reason);
    }

    private static int getSystemUiVisibility() {
        // Sticky immersive mode brings the hidden bars back only briefly after a swipe, keeping
        // the video full screen.
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }


}
