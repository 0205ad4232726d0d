/*
 * Runs an interactive stream of one remote cloud phone. onCreate reads the target device from the
 * intent, gets a DeviceControl from CloudPhoneManager and asks the backend for connection details,
 * which connectDevice passes to startCloudPhone to draw into the play container. A failed or
 * incomplete lookup is retried by a 20-second CountDownTimer up to five times before the screen
 * closes. When the connection reports success, playSuccess shows the video, applies the stored
 * quality, virtual-key and standby settings, syncs the clipboard and location, and registers the
 * activity as the cloud-phone listener. A side drawer lists the user's other devices; picking one
 * either reconnects this screen in place or starts the activity for that supplier. SPUtils keys
 * (gradeLevel, isShowVirtual, stayOnStandby, openClipboard, clipboard) are shared state that the
 * lifecycle callbacks and the menu read and write.
 */
package io.flutter.plugins.baidu;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.google.gson.reflect.TypeToken;
import com.htyun.yunsj.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.flutter.plugins.ClipboardAdapter;
import io.flutter.plugins.ali.AliCloudPhoneActivity;
import io.flutter.plugins.hm.HMCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.util.BitmapUtils;
import io.flutter.plugins.util.ChannelUtil;
import io.flutter.plugins.util.ClickUtil;
import io.flutter.plugins.util.CommonHandler;
import io.flutter.plugins.util.Configs;
import io.flutter.plugins.util.DialogUtils;
import io.flutter.plugins.util.ScreenDataManager;
import io.flutter.plugins.view.ProFloatMenuView;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

import org.zendeza.ApiCallback;
import org.zendeza.CloudPhoneManager;
import org.zendeza.DeviceControl;
import org.zendeza.event.ControlEvent;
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
 * Acts as its own message handler, as the click listener for the virtual navigation buttons and as
 * the cloud-phone listener. Most listener callbacks below are left empty; onRequestPermission is
 * the one that does work.
 */
public class GgyCloudPhoneActivity extends Activity implements CommonHandler.MessageHandler, View.OnClickListener, DeviceControl.CloudPhoneListener {
    private static final String MYTAG = "MYTAG";
    /**
     * Maps the three entries of the quality popup (index 0, 1, 2) to the grade codes that
     * setSelectGradeLevel expects. Picking the first entry passes 3, which selects the 432x768
     * profile at 512000 bps.
     */
    private int[] quality = new int[]{3,2,1};
    /**
     * Raw JSON text of the backend's data object. It starts as the intent extra, is replaced after
     * each successful lookup and is passed to startCloudPhone.
     */
    private String mDeviceInfo;
    private String supplierCode;
    /**
     * Cloud id of the device on screen. It is sent as cloudId in every connect request, and
     * getDeviceInfo compares against it so that picking the current device does nothing.
     */
    private String code;
    /**
     * Device code shown in the header; getAllDevices leaves the list entry with this code out of
     * the drawer.
     */
    private String mId;
    private String mName;
    private String mIcon;
    /**
     * Preview image from ScreenDataManager, either an http URL or Base64 text, shown while
     * loading.
     */
    private String mScreen;
    /**
     * Session object for the remote phone. onDestroy sets it to null, so most callers check it
     * before use.
     */
    DeviceControl mDeviceControl;
    private HardwareManager mHardwareManager;
    /**
     * Full menu in a fixed order. changeClipboardState and the standby case reach entries by
     * position (3, 4 and size - 2), so inserting or reordering items moves those indexes.
     */
    private List<MenuBean> mMenuBeans = new ArrayList<>();
    private TextView mLoadingText;
    private String mUphoneId;
    private ProFloatMenuView mMenuView;
    private ImageView mIvDeviceScreen;
    private CommonHandler mHandler;
    private TextView mTvPing;
    private LinearLayout mDrawerLayout;
    private LinearLayout mLLShadow;
    /**
     * Number of countdown expiries so far; startCountdown gives up once it reaches 5 and
     * reconnectCloudPhone resets it to 0.
     */
    private int mCountDownCount = 0;
    private LinearLayout mLlSelectRes;
    private FrameLayout mLoadingLL;
    private ImageView mIvDeviceIcon;
    private TextView mTvDeviceName;
    private FrameLayout mVideoContainer;
    private TextView mTvDeviceId;
    private RecyclerView mRecyclerView;
    private LinearLayout mNavBar;
    private ImageView mMenuBtn;
    private ImageView mHomeBtn;
    private ImageView mBackBtn;

    private ImageView mMenuBtnRight;
    private ImageView mHomeBtnRight;
    private ImageView mBackBtnRight;
    private LinearLayout mNavBarRight;
    private RecyclerView mRvMenu;
    private LinearLayout mLeft;
    private TextView mTvRes;
    private static final int MSG_REFRESH_LIST = 1;
    private static final int MSG_SHOW_EMPTY_DATA = 4;
    /**
     * Wait in milliseconds before each retry of requestDeviceInfo.
     */
    private int mCountDown = 20000; // 倒计时
    /**
     * Time of the last accepted tap in the device list, used for a 1000 ms debounce.
     */
    private long lastClickTime;
    private CountDownTimer countDownTimer;
    private String mToken;
    private MenuAdapter mMenuAdapter;
    private static final int MSG_SHOW_NODATA = 3;
    private static final int MSG_PLAY_SUCCESS = 6;
    /**
     * Time of the last back press; a second press within 3000 ms closes the screen.
     */
    private long mBackClickTime;
    BasePopupView basePopupView;
    private int isAuthorizedOperate;
    private String grantControl;
    private ClipboardAdapter adapter;
    TextView tvClipboardCount;
    /**
     * Each profile triple below is passed as height, width and bit rate to setVideoLevel by
     * setSelectGradeLevel.
     */
    private final int RATE_ORDINARY = 512000; // 标清码率
    private final int WIDTH_ORDINARY = 432; // 标清宽度
    private final int HEIGHT_ORDINARY = 768; // 标清高度

    private final int RATE_HD = 2048000; // 高清码率
    private final int WIDTH_HD = 576; // 高清宽度
    private final int HEIGHT_HD = 1024; // 高清高度

    private final int RATE_SD = 4096000; // 超清码率
    private final int WIDTH_SD = 720; // 超清宽度
    private final int HEIGHT_SD = 1280; // 超清高度

    /**
     * Set in onPause. When standby is off, onResume resumes the stream only while this is set and
     * then clears it.
     */
    private boolean isPause;
    private static final int MSG_UPDATE_GPS = 5;
    private String mPwd;
    private String mUser;
    private String mPort;
    /**
     * Set when the upload screen is opened, so that onPause leaves haveload alone while that
     * screen is in front.
     */
    private boolean isOpenUploadCloudStorageActivity = false;
    private String mIp;
    private boolean isStopGame = false;
    private boolean haveload = false;
    /**
     * Popup builder anchored to the resolution selector, so the quality list opens next to it.
     */
    private XPopup.Builder builder;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android throws if requestWindowFeature is called after setContentView, so the title
        // feature is removed first.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the stream full screen, stops the display from sleeping, and lets the activity
        // show over a locked screen and wake it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.activity_phone_running);
        // Registered here and unregistered in onDestroy, so LogoutMessage events reach
        // onMessageEvent for the activity's whole life.
        EventBus.getDefault().register(this);
        // Device identity, token and permission extras come from the intent; the preview image
        // comes from ScreenDataManager instead.
        mDeviceInfo = getIntent().getStringExtra("deviceInfo");
        supplierCode = getIntent().getStringExtra("supplierCode");
        mIcon = getIntent().getStringExtra("icon");
        mScreen = ScreenDataManager.getInstance().getScreenData();
        mName = getIntent().getStringExtra("deviceName");
        mId = getIntent().getStringExtra("id");
        code=getIntent().getStringExtra("code") ;
        grantControl =getIntent().getStringExtra("grantControl") ;
        isAuthorizedOperate =getIntent().getIntExtra("isAuthorizedOperate",0);
        mToken =getIntent().getStringExtra("token") ;
        mUphoneId =getIntent().getStringExtra("uphoneId");
        // The control is built from the intent's deviceInfo and supplier code before initView,
        // because the sensor listener and later setup use it.
        mDeviceControl = CloudPhoneManager.getInstance(this).getDeviceControl(this.mDeviceInfo, supplierCode);
        // 注册传感器监听
        mDeviceControl.registerSensorSamplerListener((sensorType, state) -> {
            Log.e("kkk", "onSensorSamper " + sensorType + ";" + state);
            if (sensorType == 212 && state == 1) {
                requestPermissionCamera(false, sensorType, state);
            } else if (sensorType == 211 && state == 1) {
                requestPermissionMic(sensorType, state);
            } else {
                mHardwareManager.registerHardwareState(sensorType, state);
            }
        });
        // initView must run before requestDeviceInfo and getAllDevices, because their callbacks
        // write to the views it looks up.
        initView();
        mHardwareManager = new HardwareManager(this);
        requestDeviceInfo();
        getAllDevices();
    }

    /**
     * Schedules one retry: after mCountDown ms it calls requestDeviceInfo again, unless five
     * retries have already run, in which case it shows an error toast and closes. Trace: expiries
     * with count 0 to 4 each retry and raise the count to 1 to 5; the sixth expiry finds 5 and
     * exits. The screen therefore gives up after six 20-second waits, about 120 s plus request
     * time.
     */
    private void startCountdown() {
        // The 1000 ms tick does nothing; only onFinish matters.
        countDownTimer = new CountDownTimer(mCountDown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (mCountDownCount >= 5) {
                    ToastUtils.showLong("设备连接异常,请稍后再试。");
                    finish();
                    return;
                }
                mCountDownCount++;
                Log.e(MYTAG, "mCountDownCount"+mCountDownCount);
                requestDeviceInfo();
            }
        }.start();
    }

    /**
     * Called through the cloud-phone listener when the remote side needs a permission. The
     * argument is only logged, and the camera is always the permission checked. If the camera is
     * not granted and Android would not show a rationale, an explanation popup appears and the
     * camera is requested. A grant turns on RTC push and closes the popup; a denial moves on to
     * the microphone request.
     */
    @Override
    public void onRequestPermission(String permission) {
        Log.e("kkk", "onRequestPermission" + permission);
        Log.e("kkk", "onRequestPermission" + PermissionUtils.isGranted(Manifest.permission.CAMERA));
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (!isShow) {
                basePopupView = DialogUtils.showPermissionPopDialog(this, 6);
                PermissionUtils.permission(PermissionConstants.getPermissions(PermissionConstants.CAMERA)).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissionsGranted) {
                        mDeviceControl.pushRtc(true);
                        if (basePopupView != null) {
                            basePopupView.dismiss();
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                        ToastUtils.showLong("请开启摄像头权限!");
                        Log.e("kkk", "--->" + permissionsDeniedForever.size());
                        requestPermissionMic(-1, -1);
                    }
                }).request();
            }
        }
    }

    /**
     * Fetches connection details for the current cloudId, then either connects or schedules a
     * retry. The endpoint depends on supplierCode. A missing address, a parse error or a network
     * error falls back to startCountdown. A 401 logs out; any other non-200 code only shows a
     * toast.
     */
    private void requestDeviceInfo() {
        String url = Config.HOST+"phone/connect/phone/yhPullStream";
        if ("ggyun".equals(supplierCode)) {
            url = Config.HOST+"phone/connect/phone/GgyV2";
        }
         RequestParams request = new RequestParams(url);
        Log.e(MYTAG, "122-- 111" + mToken);
        // The token, platform and device-id headers are sent on every connect request in this
        // class.
        request.addHeader("Authorization", mToken);
        request.addHeader("platform", "android");
        request.addHeader("devicesId", Configs.ANDROID_ID);
        request.addQueryStringParameter("cloudId", code);
        Log.e(MYTAG, "122-- 111"+ url);
        request.setAsJsonContent(true);
        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(MYTAG, "phone/connect/phone/yhPullStream 11" + result);
                try {
                    JSONObject dataJson = new JSONObject(result);
                    // A 401 response means the session is no longer valid: the Flutter logout
                    // channel is invoked with the raw response and this screen closes.
                    if (dataJson.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    // Any other non-200 code only shows the server message and schedules no retry,
                    // so the loading screen stays as it is.
                    if (dataJson.getInt("code") != 200) {
                        // 获取设备信息失败
                        ToastUtils.showLong(dataJson.getString("msg"));
                        return;
                    }
                    // The whole data object is kept as text for startCloudPhone, separate from the
                    // parsed copy below.
                    String deviceInfo= JsonUtils.getString(dataJson,"data");
                    JSONObject dataObject0 = dataJson.getJSONObject("data");
                    String grantControlS= "CONTROL";
                    if (dataObject0.has("grantControl")){
                        grantControlS=JsonUtils.getString(dataObject0,"grantControl");
                    }
                    int isAuthorizedOperateS= 0;
                    if (dataObject0.has("isAuthorizedOperate")){
                        isAuthorizedOperateS=JsonUtils.getInt(dataObject0,"isAuthorizedOperate");
                    }
                    mDeviceInfo=deviceInfo;
                    Log.e(MYTAG, "122-- 2222ww data "+dataObject0.toString());
                    // resultInfo is itself JSON text, so it is parsed a second time to reach the
                    // connect fields.
                    String resultInfo=JsonUtils.getString(dataObject0,"resultInfo");
                    JSONObject dataObject = new JSONObject(resultInfo);
                    String connectUrl= "";
                    if (dataObject.has("connectUrl")){
                        connectUrl=JsonUtils.getString(dataObject,"connectUrl");
                    }
                    String connectPort= "";
                    if (dataObject.has("connectPort")){
                        connectPort=JsonUtils.getString(dataObject,"connectPort");
                    }
                    String connectToken= "";
                    if (dataObject.has("connectToken")){
                        connectToken=JsonUtils.getString(dataObject,"connectToken");
                    }
                    // Uses controlList[0].controlInfoList[0]. If either array is missing or empty
                    // this throws JSONException, which is caught below and schedules a retry.
                    JSONArray controlList=dataObject.getJSONArray("controlList");
                    String controlInfoList1=controlList.get(0).toString();
                    String controlInfo1 =new JSONObject(controlInfoList1).getJSONArray("controlInfoList").get(0).toString();
                    JSONObject controlInfo0 =new JSONObject(controlInfo1);
                    String controlIp= "";
                    if (controlInfo0.has("controlIp")){
                        controlIp=JsonUtils.getString(controlInfo0,"controlIp");
                    }
                    String controlPort= "";
                    if (controlInfo0.has("controlPort")){
                        controlPort=JsonUtils.getString(controlInfo0,"controlPort");
                    }
                    String session= "";
                    if (dataObject.has("sessionId")){
                        session=JsonUtils.getString(dataObject,"sessionId");
                    }
                    Log.e(MYTAG, "122-- 222211 controlList "+controlList.toString());
                    Log.e(MYTAG, "122-- 222211 controlInfoList1 "+controlInfo1);
                    Log.e(MYTAG, "122-- 222211 controlIp "+controlIp);
                    // Any pending retry is cancelled before deciding, so at most one countdown
                    // runs, even when this call came from a countdown.
                    if (countDownTimer!= null) {
                        countDownTimer.cancel();
                    }
                    Log.e(MYTAG, "122-- 2222 grantControl "+grantControlS);
                    Log.e(MYTAG, "122-- 222211 connectUrl "+connectUrl);
                    // baiduyun connects with connectUrl and connectToken; every other supplier
                    // uses the first control IP with sessionId. An empty address means the device
                    // is not ready yet, and another countdown starts.
                    if ("baiduyun".equals(supplierCode)){
                        if (TextUtils.isEmpty(connectUrl)) {
                            Log.e(MYTAG, "22-- 6666");
                            startCountdown();
                        }else {
                            Log.e(MYTAG, "22-- 7777");
                            connectDevice(connectUrl, connectToken, mDeviceInfo);
                        }
                    }else {
                        if (TextUtils.isEmpty(controlIp)) {
                            Log.e(MYTAG, "22-- 6666");
                            startCountdown();
                        }else {
                            Log.e(MYTAG, "22-- 7777");
                            connectDevice(controlIp, session, mDeviceInfo);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(MYTAG, "122-- 2222 JSONException" + e.toString());
                    startCountdown();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(MYTAG, "122-- 2233 onError");
                startCountdown();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e(MYTAG, "122-- 2244 onCancelled");
            }

            @Override
            public void onFinished() {
                Log.e(MYTAG, "122-- 2255 onFinished");
            }



        });

    }

    /**
     * Posts an empty JSON body to a fixed paging endpoint and only logs the result; no state
     * changes.
     */
    private void requestDeviceList() {
        RequestParams request = new RequestParams("https://paas-api-gateway.cloudpod.example/api/ims/cloud/pod/page");
        request.addBodyParameter("", "");
        request.setAsJsonContent(true);
        x.http().post(request, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("qqq", "ws/pod/podPage:  " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("qqq", "onError.  " + ex.getMessage());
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
     * Starts the stream in the play_container view with the given address, session and device
     * JSON; the last argument is always empty. Code 10001 applies the standby timeout and runs
     * playSuccess on the UI thread, because playSuccess changes views. Codes 10002, 10003 and
     * 10011 close the screen, and 10011 first shows a toast that another device took over. Other
     * codes are only logged.
     */
    private void connectDevice(String address, String session, String deviceInfo) {
        Log.e(MYTAG, "connectDevice ip: " + address);
        Log.e(MYTAG, "connectDevice session: " + session);
        Log.e(MYTAG, "connectDevice deviceInfo: " + deviceInfo);
        Log.e(MYTAG,"isLogSwitch: "+ LogUtils.getConfig().isLogSwitch());
        Log.e("PDD", "connectDevice");
        // Does nothing once onDestroy has cleared the control.
        if (mDeviceControl == null) {
            return;
        }
        mDeviceControl.startCloudPhone(
                this, R.id.play_container,
                new ApiCallback<String>() {
                    @Override
                    public void onAPICallback(String s, int i) {
                        Log.e(MYTAG, "回调" + i);
                        Log.e(MYTAG, "回调s" + s);
                        Log.e("PDD", "startCloudPhone " + i);
                        if (i == 10001) {
                            Log.e(MYTAG, "连接成功");
                            setNoOpsTimeout(SPUtils.getInstance().getBoolean("stayOnStandby", true));
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playSuccess();
                                }
                            });
                        } else if (i == 10002) {
                            Log.e(MYTAG, "设备已断开");
                            finish();
                        } else if (i == 10003) {
                            Log.e(MYTAG, "设备连接失败");
                            finish();
                        } else if (i == 10011) {
                            ToastUtils.showLong("您的云机因其他设备连接被中断连接。");
                            finish();
                        }
                    }

                    @Override
                    public void onScreenChange(int pos) {
                    }
                }, address, session, deviceInfo, ""
        );
    }


    /**
     * Loads the user's devices sorted by name (nameSort 2), removes the one on screen and shows
     * the rest in the drawer. A tap is ignored within 1000 ms of the last accepted tap, or when
     * ClickUtil rejects it. For a baiduyun device the shared-token setting is fetched first, and
     * an authorised device (authType 1) is refused when that value is "0". A huaweiyun device with
     * authType 1 is refused directly. Every other tap goes to getDeviceInfo.
     */
    private void getAllDevices() {
        RequestParams request = new RequestParams(Config.HOST+"userProduct/list");
        request.addHeader("Authorization", mToken);
        request.addParameter("nameSort", 2);
        x.http().get(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject dataJson = new JSONObject(result);
                    if (dataJson.getInt("code") != 200) {
                        return;
                    }
                    List<Device> data = GsonUtils.fromJson(dataJson.getString("data"), new TypeToken<List<Device>>() {
                    }.getType());
                    // Removing inside the for-each works only because the loop breaks right after;
                    // at most the first matching entry is removed.
                    for (Device item : data) {
                        if (item.getCode().equals(mId)) {
                            data.remove(item);
                            break;
                        }
                    }
                    // A new adapter is built on every call, so updateDeviceInfo can refresh the
                    // list by calling this again.
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(GgyCloudPhoneActivity.this));
                    DeviceAdapter devicesAdapter = new DeviceAdapter(data);
                    mRecyclerView.setAdapter(devicesAdapter);
                    devicesAdapter.setOnItemClickListener((adapter, view, position) -> {
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = nowTime;
                        if (!ClickUtil.validClick()) return;
                        // data is the filtered list, so tap positions line up with the adapter.
                        Device device = data.get(position);
                        if (device.getSupplierCode().equals("baiduyun")) {
                            getConfig(new org.xutils.common.Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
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
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        String connect_token_shared_v2 = data.getString("connect_token_shared_v2");
                                        // A setting of "0" blocks authorised devices; any other
                                        // value is passed to getDeviceInfo with the device.
                                        if (device.getAuthType() == 1 && connect_token_shared_v2.equals("0")) {
                                            ToastUtils.showLong("当前设备已授权");
                                            return;
                                        }
                                        getDeviceInfo(device, connect_token_shared_v2);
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
                            Log.e(MYTAG,"122--"+device.getSupplierCode());
                            if (device.getAuthType() == 1 && device.getSupplierCode().equals("huaweiyun")) {
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("当前设备已授权");
                                return;
                            }
                            getDeviceInfo(device,"");
                        }
                    });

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
     * Asks the backend for the connect_token_shared_v2 setting. The caller's callback receives the
     * raw response.
     */
    private Callback.Cancelable getConfig(org.xutils.common.Callback.CommonCallback<String> callback) {
        RequestParams request = new RequestParams(Config.HOST+"public/get/config");
        request.addHeader("Authorization", mToken);
        request.addQueryStringParameter("key", "connect_token_shared_v2");
        return x.http().get(request, callback);
    }


    /**
     * Builds the drawer, the tool menu and the status views, and wires their clicks. The menu
     * switch dispatches on the item type. The clipboard item starts hidden, and
     * changeClipboardState decides its visibility from openClipboard.
     */
    private void initView() {
        mMenuView = findViewById(R.id.float_menu);
        mLoadingLL = findViewById(R.id.loading_ll);
        mVideoContainer = findViewById(R.id.play_container);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mMenuView.setDrawerLayout(mDrawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);
        // A translationX of minus the screen width hides the drawer past the left edge, and the
        // raised z keeps it drawn above the video when it slides in.
        mDrawerLayout.setTranslationX(-getScreenWidth());
        mDrawerLayout.setZ(10000f);
        mLeft.setZ(10000f);
        LinearLayout llShadow = findViewById(R.id.llShadow);
        LinearLayout llSelectRes = findViewById(R.id.llSelectRes);
        mTvRes = findViewById(R.id.tvRes);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(GgyCloudPhoneActivity.this));
        mRvMenu = findViewById(R.id.rvMenu);
        mRvMenu.setLayoutManager(new GridLayoutManager(this, 3));
        mMenuBeans.add(new MenuBean("上传", R.drawable.i3, 0, false));
        mMenuBeans.add(new MenuBean("重启", R.drawable.i8, 1, false));
        // The starting label and icon follow the stored isShowVirtual flag, which defaults to
        // true.
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        Log.e(MYTAG,"isShowVirtual--- "+isShowVirtual);
        mMenuBeans.add(new MenuBean(isShowVirtual ? "显示虚拟键" : "隐藏虚拟键", isShowVirtual ? R.drawable.i17 : R.drawable.i18, 2, false));
        mMenuBeans.add(new MenuBean("增强剪切板", R.drawable.switch_c, 3, false));
        mMenuBeans.add(new MenuBean("剪切板", R.drawable.i9, 4, true));
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
        // The icon follows stayOnStandby, which defaults to true; item type 7 toggles it.
        mMenuBeans.add(new MenuBean("保持待机", stayOnStandby ? R.drawable.switch_o : R.drawable.switch_c, 7, false));
        mMenuBeans.add(new MenuBean("退出", R.drawable.i5, 6, false));

        // Only visible items reach the adapter, so adapter positions differ from mMenuBeans
        // indexes while the clipboard item is hidden.
        List<MenuBean> list = new ArrayList<>();
        for (MenuBean item : mMenuBeans) {
            if (!item.getHide()) {
                list.add(item);
            }
        }
        mMenuAdapter = new MenuAdapter(list);
        mRvMenu.setAdapter(mMenuAdapter);
        // Must come after the adapter is created, because it calls mMenuAdapter.setList.
        changeClipboardState();

        mMenuAdapter.notifyDataSetChanged();
        mMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                MenuBean menuBean = (MenuBean) adapter.getData().get(position);
                // Dispatches on the item type rather than the position, because hidden items shift
                // positions.
                switch (menuBean.getType()) {
                    case 0:
                        // Opens cloud storage with the token and cloudId. Its result returns under
                        // PICK_FILE_REQUEST, and onActivityResult forwards a picked Uri to
                        // sendFile.
                        Bundle extras = new Bundle();
                        extras.putString("token", mToken);
                        extras.putString("codes", code);
                        Intent intent = new Intent(GgyCloudPhoneActivity.this, CloudStorageActivity.class).putExtras(extras);
                        isOpenUploadCloudStorageActivity = true;
                        startActivityForResult(intent, PICK_FILE_REQUEST);
                        break;
                    case 1:
                        // Restart needs confirmation in RestartCustomPopup; reset() then calls the
                        // restart endpoint and closes the screen.
                        new XPopup.Builder(GgyCloudPhoneActivity.this).asCustom(new RestartCustomPopup(GgyCloudPhoneActivity.this, new RestartCustomPopup.OnRestartClickListener() {
                            @Override
                            public void onRestart() {
                                reset();
                            }
                        })).show();
                        break;
                    case 2:
                        //隐藏显示虚拟键
                        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
                        if (isShowVirtual) {
                            SPUtils.getInstance().put("isShowVirtual", false);
                            menuBean.setTitle("隐藏虚拟键");
                            menuBean.setIcon(R.drawable.i18);
                        } else {
                            SPUtils.getInstance().put("isShowVirtual", true);
                            menuBean.setTitle("显示虚拟键");
                            menuBean.setIcon(R.drawable.i17);
                        }
                        Map eventArgs2 = new HashMap();
                        eventArgs2.put("is_hidden", !isShowVirtual ? "0" : "1");
                        adapter.notifyDataSetChanged();
                        checkVirtualBoard();
                        break;
                    case 3:
                       //增强剪切板
                        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
                        if (openClipboard) {
                            new XPopup.Builder(GgyCloudPhoneActivity.this).asConfirm("", "还原剪贴板后，长按内容可直接粘贴到输入框\n", new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            SPUtils.getInstance().put("openClipboard", false);
                                            changeClipboardState();
                                        }

                                    }).setCancelText("取消")
                                    .setConfirmText("还原")
                                    .show();
                        } else {
                            new XPopup.Builder(GgyCloudPhoneActivity.this).asConfirm("", "增强后可粘贴内容增加至10个需手动复制\n", new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            SPUtils.getInstance().put("openClipboard", true);
                                            changeClipboardState();
                                        }

                                    }).setCancelText("取消")
                                    .setConfirmText("增强")
                                    .show();

                        }
                        Map eventArgs3 = new HashMap();
                        eventArgs3.put("is_enabled", openClipboard ? "0" : "1");

                        break;
                    case 4:
                        //云机剪切板
                        getClipboardContent();
                        showClipboardDialog();
                        break;

                    case 5:
                        // Asks for location permission first; GpsActivity opens only after a
                        // grant.
                        PermissionUtils.permission(PermissionConstants.getPermissions("LOCATION"))
                                .callback(new PermissionUtils.FullCallback() {
                                    @Override
                                    public void onGranted(@NonNull List<String> permissionsGranted) {
                                        ActivityUtils.startActivity(GpsActivity.class);
                                    }

                                    @Override
                                    public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                                    }
                                })
                                .request();
                        break;
                    case 6:
                        //退出
                        boolean remind_flag = SPUtils.getInstance().getBoolean("remind_flag", false);
                        Map eventArgs4 = new HashMap();
                        eventArgs4.put("cloud_phone_type", mTvDeviceName.getText().toString());
                        eventArgs4.put("cloud_phone_type_id", mTvDeviceId.getText().toString());
                        if (remind_flag) {
                            finish();
                        } else {
                            Map eventArgs5 = new HashMap();
                            eventArgs5.put("click_exit_cloud_phone_popup_no_reminder", "true");
                            new XPopup.Builder(GgyCloudPhoneActivity.this).asCustom(new CustomPopup(GgyCloudPhoneActivity.this)).show();
                        }
                        break;
                    case 7:
                        //保持待机
                        if (!ClickUtil.validClick(3000L)) return;
                        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
                        Map eventArgs7 = new HashMap();
                        eventArgs7.put("is_enabled", stayOnStandby ? "0" : "1");
                        stayOnStandby = !stayOnStandby;
                        SPUtils.getInstance().put("stayOnStandby", stayOnStandby);
                        // size - 2 is index 5, which is the standby entry in the seven items added
                        // above, with exit last.
                        mMenuBeans.get(mMenuBeans.size() - 2).setIcon(stayOnStandby ? R.drawable.switch_o : R.drawable.switch_c);
                        mMenuAdapter.notifyDataSetChanged();
                        // Applies the new value at once: -1 while standby is kept, 300 otherwise.
                        setNoOpsTimeout(stayOnStandby);
                        break;
                    case 8:
                        showAgentSettingDialog();
                        break;
                }
            }
        });


        mRecyclerView = findViewById(R.id.recyclerView);
        mLoadingLL = findViewById(R.id.loading_ll);
        mMenuView = findViewById(R.id.float_menu);
        mLoadingText = findViewById(R.id.loading_txt);
        mIvDeviceScreen = findViewById(R.id.loading_img);
        mVideoContainer = findViewById(R.id.play_container);
        mNavBar = findViewById(R.id.nav_bar);
        mMenuBtn = findViewById(R.id.ic_menu);
        mHomeBtn = findViewById(R.id.ic_home);
        mBackBtn = findViewById(R.id.ic_back);
        mMenuBtn.setOnClickListener(this);
        mHomeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mTvPing = findViewById(R.id.tvPing);
        mNavBarRight = findViewById(R.id.nav_bar_right);
        mMenuBtnRight = findViewById(R.id.ic_menu_right);
        mHomeBtnRight = findViewById(R.id.ic_home_right);
        mBackBtnRight = findViewById(R.id.ic_back_right);
        mMenuBtnRight.setOnClickListener(this);
        mHomeBtnRight.setOnClickListener(this);
        mBackBtnRight.setOnClickListener(this);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);
        mDrawerLayout.setTranslationX(-getScreenWidth());
        mDrawerLayout.setZ(10000f);
        mLeft.setZ(10000f);
        mLLShadow = findViewById(R.id.llShadow);
        // Tapping the shade slides the drawer back off screen over 500 ms.
        mLLShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mDrawerLayout, "translationX", -getScreenWidth());
                animator.setDuration(500);
                animator.start();
            }
        });
        mTvDeviceName = findViewById(R.id.tvDeviceName);
        mTvDeviceName.setText(mName);
        mTvDeviceId = findViewById(R.id.tvDeviceId);
        mTvDeviceId.setText("ID：" + mId);
        mIvDeviceIcon = findViewById(R.id.ivDeviceIcon);
        Glide.with(this).load(mIcon).into(mIvDeviceIcon);
        // An http preview is loaded by Glide as a URL; any other text is decoded from Base64 to a
        // bitmap. A null value leaves the loading image unchanged.
        if (mScreen != null) {
            if (mScreen.startsWith("http")) {
                Glide.with(this).load(mScreen).into(mIvDeviceScreen);
            }else {
                Bitmap bitmap = BitmapUtils.base64ToBitmap(mScreen);
                Glide.with(this).asBitmap().load(bitmap).into(mIvDeviceScreen);
            }
        }

        mLlSelectRes = findViewById(R.id.llSelectRes);
        mLlSelectRes.setOnClickListener(this);
        mTvRes = findViewById(R.id.tvRes);
        // The attached list maps the chosen index through quality, so the first entry sets grade
        // 3.
        builder = new XPopup.Builder(this).watchView(mLlSelectRes);
        mLlSelectRes.setOnClickListener(v->builder.asAttachList(new String[]{"标清", "高清", "超清",}, null,(index, text) -> setSelectGradeLevel(quality[index]))
                .show());

    }
    /**
     * Refreshes the header for the newly selected device and reloads the drawer list. The caller
     * has already updated mId, so the new device is left out of the list.
     */
    private void updateDeviceInfo(Device device) {
        mTvDeviceName.setText(device.getName());
        mTvDeviceId.setText("ID：" + device.getCode());
        Glide.with(this).load(device.getIcon()).into(mIvDeviceIcon);
        getAllDevices();
    }


    /**
     * Passes -1 to the control when standby is kept and 300 otherwise.
     */
    private void setNoOpsTimeout(boolean stayOnStandby) {
        mDeviceControl.setTimeout(stayOnStandby ? -1 : 300);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("yyy", "onNewIntent => ");
    }

    /**
     * Always pauses the stream and the audio/video transfer. When standby is off and the upload
     * screen was not opened, haveload is also cleared.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(MYTAG, "onSuccess---onPause ");
        isPause = true;
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
        Log.e("yyy", "stayOnStandby => " + stayOnStandby);
        if (!stayOnStandby&&!isOpenUploadCloudStorageActivity) { // 不保持待机
            haveload=false;
        }
        if (mDeviceControl != null) {
            mDeviceControl.enableAVTrans(false);
            mDeviceControl.pause();
        }
    }

    /**
     * With standby off, the stream resumes only if onPause ran first, and isStopGame offers to
     * reconnect or leave. With standby on it resumes on every call, including the first call after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(MYTAG, "onSuccess---onResume ");
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
        Log.e("kkk", "stayOnStandby onResume  333 => " + stayOnStandby);
        if (!stayOnStandby) { // 不保持待机
            if (isPause) {
                if (mDeviceControl != null) {
                    mDeviceControl.enableAVTrans(true);
                    mDeviceControl.resume();
                }
                isPause = false;
                if (isStopGame){//重连云机
                    isStopGame = false;
                    new XPopup.Builder(this).asCustom(new ReconnectPopup(this).setSureListener(new SureListener() {
                        @Override
                        public void onSure() {
                            reconnectCloudPhone();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    })).show();
                }
            }
        } else {
            if (mDeviceControl != null) {
                mDeviceControl.enableAVTrans(true);
                mDeviceControl.resume();
            }
        }
    }

    /**
     * While standby is kept, returning to the screen pushes the local clipboard to the remote
     * phone when enhanced clipboard is off, and empties it locally. It then merges the stored
     * clipboard list. Posting to the decor view runs this after the restart callback returns.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
        if (stayOnStandby) { // 保持待机
            getWindow().getDecorView().post(() -> {
                boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard");
                if (!openClipboard) {
                    String content = ClipboardUtils.getText().toString().trim();
                    if (!TextUtils.isEmpty(content) && mDeviceControl != null) {
                        ClipboardUtils.copyText("");
                        mDeviceControl.sendClipboard(content);
                    }
                }
                //获取云机剪切板内容
                getClipboardContent();
            });
        }
    }
    /**
     * Stops the current stream, shows the loader and fetches the device data again. On success it
     * updates grantControl, isAuthorizedOperate and mDeviceInfo, then calls applyDevice.
     * applyDevice only starts a countdown, so the actual connect happens about 20 s later, when
     * requestDeviceInfo runs. mCountDownCount is reset so the retry budget starts over.
     */
    private void reconnectCloudPhone() {

        mCountDownCount = 0;
        mLoadingLL.setVisibility(View.VISIBLE);
        mVideoContainer.setVisibility(View.GONE);
        if (mDeviceControl != null) {
            Log.e("PDD", "stopGame 2");
            mDeviceControl.stopGame();
            haveload=false;
        }
        String url = Config.HOST+"phone/connect/phone/yhPullStream";
        if ("ggyun".equals(supplierCode)) {
            url = Config.HOST+"phone/connect/phone/GgyV2";
        }
        RequestParams request = new RequestParams(url);
        request.addHeader("Authorization", mToken);
        request.addQueryStringParameter("cloudId", code);
        request.addHeader("platform", "android");
        request.addHeader("devicesId", Configs.ANDROID_ID);
        Log.e("yyy", "stayOnStandby => " + SPUtils.getInstance().getBoolean("stayOnStandby", true));
        // The same idle time of 86400 that getDeviceInfo sends for non-aliyun suppliers.
        request.addParameter("idleTime", 86400);
        x.http().get(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(MYTAG, "reconnectCloudPhone result： " + result);
                try {
                    JSONObject json = new JSONObject (result);
                    if (json.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    if (json.getInt("code") != 200) {
                        // 获取设备信息失败
                        ToastUtils.showLong(json.getString("msg"));
                        return;
                    }
                    String deviceInfo= JsonUtils.getString(json,"data");
                    JSONObject data = json.getJSONObject("data");
                    grantControl= data.has("grantControl")?JsonUtils.getString(data,"grantControl"):"CONTROL";
                    isAuthorizedOperate= data.has("isAuthorizedOperate")?JsonUtils.getInt(data,"isAuthorizedOperate"):0;
                    mDeviceInfo=deviceInfo;
                    applyDevice();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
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
     * Calls the restart endpoint for mUphoneId. Every non-401 response is reported as success and
     * closes the screen; a network error shows its message and also closes.
     */
    private void reset() {
        RequestParams request = new RequestParams(Config.HOST+"phone/restart/"+ mUphoneId);
        request.addHeader("Authorization", mToken);
        x.http().get(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject dataJson = new JSONObject(result);
                    if (dataJson.getInt("code") == 401) {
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

    /**
     * Without device data it shows a toast and closes. Otherwise it shows the boot message and
     * waits one countdown before requestDeviceInfo tries to connect.
     */
    private void applyDevice() {
        if (TextUtils.isEmpty(mDeviceInfo)) {
            Toast.makeText(this, "设备信息获取失败", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mLoadingText.setText("设备正在开机，请耐心等待");
        startCountdown();
    }

    /**
     * Returns RESULT_OK with the original intent to the caller, then closes.
     */
    private void exitPlay() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    // 切换设备
    private void getDeviceInfo(Device device,String connectTokenSharedV2) {
        // Switches to a device picked in the drawer. Picking the current cloudId does nothing, and
        // an open drawer is closed first. The endpoint follows the device's alias supplier code.
        if (device.getCloudId().equals(code)) {
            return;
        }
        if (mMenuView.isDrawerLayoutIsOpen()) {
            mMenuView.closeDrawerLayout();
        }
        // This local supplierCode hides the field; the field is reached below as
        // GgyCloudPhoneActivity.this.supplierCode.
        String supplierCode = device.getAliasSupplierCode();
        // Example: a device whose alias code is huaweiyun calls phone/hwy/connect, and a code that
        // matches none of the names falls through to phone/zjy/connect.
        RequestParams params = new RequestParams(Config.HOST + (supplierCode.equals("baiduyun") ? "phone/connect/phone/yhPullStream" : supplierCode.equals("haimayun") ? "phone/hmy/connect" : supplierCode.equals("huaweiyun") ? "phone/hwy/connect" :supplierCode.equals("zijieyunweihon") ? "phone/zjy/connectWH" : supplierCode.equals("ggyun") ? "phone/connect/phone/GgyV2": supplierCode.equals("aliyun") ? "phone/connect/alyPhoneBatch" : "phone/zjy/connect"));
        params.addHeader("Authorization", mToken);
        params.addQueryStringParameter("cloudId", device.getCloudId());
        params.addHeader("platform", "android");
        params.addHeader("devicesId", Configs.ANDROID_ID);
        // aliyun uses a JSON POST with the device id in upIds. The first result's upId, cmNo and
        // connectToken go to AliCloudPhoneActivity, and this screen closes.
        if (supplierCode.equals("aliyun")) {
            List<String> idList = new ArrayList<>();
            idList.add(device.getId());
            params.addBodyParameter("upIds", idList);
            params.setAsJsonContent(true);
            x.http().post(params, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // Switching devices cancels any pending retry for the current device.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 401) {
                            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                            finish();
                            return;
                        }
                        if (jsonObject.getInt("code") != 200) {
                            // 获取设备信息失败
                            ToastUtils.showLong(jsonObject.getString("msg"));
                            return;
                        }
                        JSONArray data = jsonObject.getJSONArray("data");
                        JSONObject data1 = data.getJSONObject(0);
                        String upId = data1.getString("upId");
                        String cmNo = data1.getString("cmNo");
                        String connectToken = data1.getString("connectToken");
                        Bundle bundle = new Bundle();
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
                        ActivityUtils.startActivity(bundle, AliCloudPhoneActivity.class);
                        finish();
                    }catch (Exception e){
                        Log.e("YYY",e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Other suppliers use a GET with an idle time of 86400 and the cph_app_server type.
            boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", true);
            params.addParameter("idleTime", 86400);
            params.addQueryStringParameter("type","cph_app_server");
            Log.e(MYTAG,"params---哈哈: "+params.toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i(MYTAG, "getDeviceInfo result：" + result);
                    try {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") == 401) {
                            Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                            finish();
                            return;
                        }
                        if (json.getInt("code") != 200) {
                            // 获取设备信息失败
                            ToastUtils.showLong(json.getString("msg"));
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // haimayun credentials arrive AES-encrypted. After decryption, replaceLM
                        // keeps the leading run of letters and digits, dropping the trailing bytes
                        // that NoPadding leaves in place.
                        if (supplierCode.equals("haimayun")) {
                            String accessKeyId = json.getJSONObject("data").getString("accessKeyId");
                            String apiToken = json.getJSONObject("data").getString("apiToken");
                            String accessKey = json.getJSONObject("data").getString("accessKey");
                            String sk = decodeAES(accessKeyId);
                            String tk = decodeAES(apiToken);
                            sk = replaceLM(sk);
                            tk = replaceLM(tk);
                            bundle.putString("accessKeyId", sk);
                            bundle.putString("apiToken", tk);
                            bundle.putString("accessKey", accessKey);
                        }
                        // For ggyun and baiduyun the data object is passed on whole. If the chosen
                        // device's raw supplier code equals this screen's, this activity is
                        // reused: the stream stops, code and mId are replaced, the header and list
                        // refresh, and requestDeviceInfo connects to the new device.
                        if (supplierCode.equals("ggyun")|| supplierCode.equals("baiduyun")){
                            String deviceInfo= JsonUtils.getString(json,"data");
                            JSONObject dataObject0 = json.getJSONObject("data");
                            String grantControl0= dataObject0.has("grantControl")?JsonUtils.getString(dataObject0,"grantControl"):"CONTROL";
                            int isAuthorizedOperate0= dataObject0.has("isAuthorizedOperate")?JsonUtils.getInt(dataObject0,"isAuthorizedOperate"):0;
                            bundle.putString("deviceInfo", deviceInfo);
                            bundle.putString("grantControl", grantControl0);
                            bundle.putString("supplierCode", device.getSupplierCode());
                            bundle.putInt("isAuthorizedOperate", isAuthorizedOperate0);
                            if (device.getSupplierCode().equals(GgyCloudPhoneActivity.this.supplierCode)) {
                            Log.e("PDD", "stopGame 4");
                            mDeviceControl.stopGame();
                            code =device.getCloudId();
                            mId = device.getCode();
                            updateDeviceInfo(device);
                            requestDeviceInfo();
                            return;
                            }
                        }
                        // Extras for ZjCloudPhoneActivity; isWhZjPhone marks the zijieyunweihon
                        // variant.
                        if (supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon")) {
                            String accessKeyId = json.getJSONObject("data").getString("accessKeyId");
                            String accessKeySecret = json.getJSONObject("data").getString("accessKeySecret");
                            String token = json.getJSONObject("data").getString("token");
                            String productId = json.getJSONObject("data").getString("productId");
                            String connectUserId = json.getJSONObject("data").getString("connectUserId");
                            bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                            bundle.putInt("authType", (int) device.getAuthType());
                            bundle.putString("productId", productId);
                            bundle.putString("accessKey", accessKeyId);
                            bundle.putString("secretAccessKey", accessKeySecret);
                            bundle.putString("connectUserId", connectUserId);
                            bundle.putString("zj_token", token);
                            bundle.putString("userId", device.getUserId() + "");
                            bundle.putBoolean("isWhZjPhone", supplierCode.equals("zijieyunweihon"));
                        }
                        // huaweiyun session fields are copied into the cloudPhone extras
                        // unchanged.
                        if (supplierCode.equals("huaweiyun")) {
                            String ip = json.getJSONObject("data").getString("ip");
                            String port = json.getJSONObject("data").getString("port");
                            String sessionId = json.getJSONObject("data").getString("session_id");
                            String ticket = json.getJSONObject("data").getString("ticket");
                            String aes_key = json.getJSONObject("data").getString("aes_key");
                            String auth_ts = json.getJSONObject("data").getString("auth_ts");
                            bundle.putString("cloudPhoneIp", ip);
                            bundle.putString("cloudPhonePort", port);
                            bundle.putString("cloudPhoneSessionId", sessionId);
                            bundle.putString("cloudPhoneTicket", ticket);
                            bundle.putString("cloudPhoneAesKey", aes_key);
                            bundle.putString("cloudPhoneAuthTs", auth_ts);
                            bundle.putString("userId", device.getUserId() + "");
                        }
                        // Extras shared by every screen started here. authType and
                        // isAuthorizedOperate are written last, so they replace any earlier value
                        // under the same key.
                        bundle.putString("icon", device.getIcon());
                        bundle.putString("deviceName", device.getName());
                        bundle.putString("id", device.getCode());
                        bundle.putString("code", device.getCloudId());
                        bundle.putString("uphoneId", device.getId());
                        bundle.putString("token", mToken);
                        bundle.putInt("authType", (int) device.getAuthType());
                        bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                        Log.e(MYTAG,"onSuccess---哈哈: "+device.getAuthType());
                        // Clears the shared preview so the next screen does not show this device's
                        // image.
                        ScreenDataManager.getInstance().setScreenData("");
                        // Picks the screen by supplier code. ggyun and every unlisted code start a
                        // new instance of this class.
                        ActivityUtils.startActivity(bundle, supplierCode.equals("haimayun") ? HMCloudPhoneActivity.class : (supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon")) ? ZjCloudPhoneActivity.class : supplierCode.equals("huaweiyun") ? HWCloudPhoneActivity.class : supplierCode.equals("ggyun") ? GgyCloudPhoneActivity.class : GgyCloudPhoneActivity.class);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * On logout, finishes each listed activity except MainActivity and instances of this class,
     * stopping before the last entry in the list, and then finishes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage logoutMessage) {
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (int i = 0; i < activityList.size() - 1; i++) {
            Activity activity = activityList.get(i);
            if (activity instanceof MainActivity) {
                continue;
            }
            if (activity instanceof GgyCloudPhoneActivity) {
                continue;
            }
            ActivityUtils.finishActivity(activity);
        }
        finish();
    }

    /**
     * Runs once the stream connects. It cancels any retry, swaps the loader for the video and
     * menu, and reapplies quality and navigation-bar settings. It then syncs the clipboard and
     * location, and attaches this activity as the cloud-phone listener.
     */
    private void playSuccess() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mLoadingLL.setVisibility(View.GONE);
        mVideoContainer.setVisibility(View.VISIBLE);
        mMenuView.setVisibility(View.VISIBLE);
        mMenuView.setDrawerLayout(mDrawerLayout);
        // Reapplies the stored quality, which defaults to 3 (432x768 at 512000 bps).
        setSelectGradeLevel(SPUtils.getInstance().getInt("gradeLevel",3));
        mMenuView.setOnclick(this);
        checkVirtualBoard();
        // When enhanced clipboard is off, the local clipboard text is copied to the remote phone
        // as bytes and the local clipboard is emptied, so the same text is not sent again on a
        // later pass.
        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard");
        if (!openClipboard) {
            String content = ClipboardUtils.getText().toString().trim();
            if (!TextUtils.isEmpty(content)&&mDeviceControl!=null) {
                ClipboardUtils.copyText("");
                mDeviceControl.copyToRemote(ConvertUtils.string2Bytes("" + content));
            }
        }
        //获取云机剪切板内容
        getClipboardContent();
        // pre_location is stored as "lat,lng". For example, "31.2,121.5" sends latitude 31.2 and
        // longitude 121.5.
        String locString = SPUtils.getInstance().getString("pre_location");
        if ((locString != null) && (!locString.equals(""))) {
            String[] locaArray = locString.split(",");
            sendLocation(Float.parseFloat(locaArray[0]), Float.parseFloat(locaArray[1]));
        }
        // One second later, on the channel checked here, the camera permission flow runs with the
        // microphone request after it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ChannelUtil.getChannelName().equals("huawei")) {
                    requestPermissionCamera(true, -1, -1);
                }
            }
        }, 1000);
       // The listener is attached last, after the stream is visible.
       mDeviceControl.setCloudPhoneListener(this);
    }

    /**
     * Confirmation before controlPhone; the cancel button does nothing.
     */
    private void showControlCloudPhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的云手机正在受控，是否请求强制控制");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                controlPhone();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Requests the CONTROL grant for the current cloudId. Any non-401 response shows a success
     * toast, and a 401 logs out.
     */
    private void controlPhone() {
        RequestParams params = new RequestParams(Config.HOST+"phone/switch/connect/phone");
        params.addHeader("Authorization", mToken);
        params.addParameter("cloudId", code);
        params.addParameter("grantControl", "CONTROL");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    ToastUtils.showShort("操作成功!");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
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

    /**
     * Sends latitude and longitude through the sensor input call with the remaining values set to
     * zero; nothing is sent once the control is gone.
     */
    private void sendLocation(float latitude, float longitude) {
        if (mDeviceControl != null) {
            mDeviceControl.sendSensorInputData(201, 201, latitude, longitude, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Only MSG_PLAY_SUCCESS acts, by running playSuccess; other messages are only logged.
     */
    @Override
    public void handleMessage(Message msg) {
        Log.e("kkk", "handleMessage -> " + msg);
        switch (msg.what) {
            case MSG_PLAY_SUCCESS:
                playSuccess();
                break;
        }
    }

    @Override
    public void onPingUpdate(int ping) {
    }

    /**
     * When hasMic is true, the microphone request follows the camera flow in every outcome:
     * already granted, newly granted or denied. The explanation popup closes on a grant and on an
     * ordinary denial, but stays open when a permission is denied forever.
     */
    private void requestPermissionCamera(boolean hasMic, int sensorType, int state) {
        if (!PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            basePopupView = DialogUtils.showPermissionPopDialog(this, 6);
            PermissionUtils.permission(PermissionConstants.getPermissions(PermissionConstants.CAMERA)).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissionsGranted) {
                    if (basePopupView != null) {
                        basePopupView.dismiss();
                    }
                    if (hasMic) {
                        requestPermissionMic(-1, -1);
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                    ToastUtils.showLong("请开启摄像头权限!");
                    Log.e("kkk", "--->" + permissionsDeniedForever.size());
                    if (!permissionsDeniedForever.isEmpty()) {
                        if (hasMic) {
                            requestPermissionMic(-1, -1);
                        }
                    } else {
                        if (basePopupView != null) {
                            basePopupView.dismiss();
                        }
                        if (hasMic) {
                            requestPermissionMic(-1, -1);
                        }
                    }
                }
            }).request();
        } else {
            if (hasMic) {
                requestPermissionMic(-1, -1);
            }
        }
    }

    /**
     * Requests the microphone only when it is missing. The popup is held in a one-element array so
     * the anonymous callback can reach it. It closes on a grant or an ordinary denial, and stays
     * open after a denial forever.
     */
    private void requestPermissionMic(int sensorType, int state) {
        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            final BasePopupView[] finalBasePopupView = {DialogUtils.showPermissionPopDialog(this, 5)};
            PermissionUtils.permission(PermissionConstants.getPermissions(PermissionConstants.MICROPHONE)).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissionsGranted) {
                    if (finalBasePopupView[0] != null) {
                        finalBasePopupView[0].dismiss();
                    }
                }

                @Override
                public void onDenied(@NonNull List<String> permissionsDeniedForever, @NonNull List<String> permissionsDenied) {
                    ToastUtils.showLong("请开启麦克风权限!");
                    if (permissionsDeniedForever.isEmpty()) {
                        if (finalBasePopupView[0] != null) {
                            finalBasePopupView[0].dismiss();
                        }
                    }
                }
            }).request();
        }
    }

    /**
     * Shared by the cloud-storage screen and openFilePicker; a successful result with this code is
     * sent to the remote phone.
     */
    private static final int PICK_FILE_REQUEST = 1;

    private static final int PICK_IMAGE_REQUEST = 2;


    /**
     * Opens a chooser for any openable file. If no app can handle it, a toast asks the user to
     * install a file manager.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 可以指定文件类型
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "选择文件"), PICK_FILE_REQUEST);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A successful file pick sends its Uri through sendFile; an image pick is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                mDeviceControl.sendFile(uri);
            }
        }
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                Log.e("qqq", "uri:  " + uri);
            }
        }
    }

    @Override
    public void onScreenCapture(byte[] datas) {
    }

    @Override
    public void onPingUpdate(int ping, int jitter) {

    }


    @Override
    public void onControlVideo(int vType, int state) {
    }

    @Override
    public void onOutputBright(float bright) {
    }

    @Override
    public void onCopyFromRemote(String content) {
    }

    @Override
    public void onPlayInfo(String message) {
    }

    @Override
    public boolean onNoOpsTimeout(int opId, long timeout) {
        return false;
    }

    /**
     * Stores the grade and sets the stream profile. Grade 3 gives 432x768 at 512000 bps, grade 2
     * gives 576x1024 at 2048000, and any other value gives 720x1280 at 4096000. Height is passed
     * before width. Nothing is stored when the control is gone.
     */
    private void setSelectGradeLevel(int type) {

        if (mDeviceControl == null) {
            return;
        }
        SPUtils.getInstance().put("gradeLevel", type);
        Map eventArgs6= new HashMap();
        eventArgs6.put("video_quality",type);
        eventArgs6.put("cloud_phone_type",mTvDeviceName.getText().toString());
        eventArgs6.put("cloud_phone_type_id",mTvDeviceId.getText().toString());
        int rate;
        int width;
        int height;
        if (type == 3) {
            mTvRes.setText("标清");
            rate = RATE_ORDINARY;
            width = WIDTH_ORDINARY;
            height = HEIGHT_ORDINARY;
        } else if (type == 2) {
            mTvRes.setText("高清");
            rate = RATE_HD;
            width = WIDTH_HD;
            height = HEIGHT_HD;
        } else {
            mTvRes.setText("超清");
            rate = RATE_SD;
            width = WIDTH_SD;
            height = HEIGHT_SD;
        }
        mDeviceControl.setVideoLevel(height, width, rate);
    }

    @Override
    public void onScreenChange(int isLand) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onTouchEventData(int action, int pointerCount, int[] xValues, int[] yValues, float[] pressures, int downPress, int longPress) {

    }

    /**
     * In landscape the drawer is parked again using the new screen width; both orientations
     * recheck the navigation bars.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDrawerLayout.setTranslationX(-getScreenWidth());
            checkVirtualBoard();
        } else {
            checkVirtualBoard();
        }
    }

    /**
     * Hides both bars first. If isShowVirtual is set, it then shows the side bar when the screen
     * is rotated 90 degrees, and the bottom bar at any other rotation (0, 180 or 270).
     */
    private void checkVirtualBoard() {
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mNavBar.setVisibility(View.GONE);
        mNavBarRight.setVisibility(View.GONE);
        if (isShowVirtual) {
            if (ScreenUtils.getScreenRotation(this) == 90) {
                mNavBarRight.setVisibility(View.VISIBLE);
            }else{
                mNavBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    /**
     * Unregisters from the event bus, stops the stream and sets the control to null so that later
     * key events and connect calls skip it. It also closes the float menu dialog and cancels any
     * pending retry.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("PDD", "ggy onDestroy");
        EventBus.getDefault().unregister(this);
        if (mDeviceControl!= null) {
            Log.e("PDD", "stopGame 3");
            mDeviceControl.stopGame();
            mDeviceControl = null;
        }
        mMenuView.dismissMenuDialog();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Index 4 is the clipboard item, visible only while openClipboard is on. Index 3 is the
     * toggle, whose icon and label follow the setting. The visible list is then rebuilt into the
     * adapter.
     */
    private void changeClipboardState() {
        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
        mMenuBeans.get(4).setHide(!openClipboard);
        mMenuBeans.get(3).setIcon(openClipboard ? R.drawable.switch_o : R.drawable.switch_c);
        mMenuBeans.get(3).setTitle(openClipboard ? "还原剪切板" : "增强剪切板");
        List<MenuBean> list = new ArrayList<>();
        for (MenuBean item : mMenuBeans) {
            if (!item.getHide()) {
                list.add(item);
            }
        }
        mMenuAdapter.setList(list);

    }

    private List<String> mTexts = new ArrayList<>();


    /**
     * The clipboard key holds comma-joined entries made by ClipboardAdapter.clipboardEntry.
     * Non-empty system clipboard text is put in front unless it is already stored; wrapping both
     * sides in commas makes the check match whole entries only. The result is decoded into mTexts,
     * cut to 10 and stored again. Example: with two stored entries and new system text, the new
     * text becomes entry 0 of three. If nothing is stored and the system clipboard is empty,
     * mTexts keeps its previous contents.
     */
    private void getClipboardContent() {
        String cloudMsg = SPUtils.getInstance().getString("clipboard");
        String systemMsg = ClipboardUtils.getText().toString().trim();//获取系统剪切板内容
        if (!TextUtils.isEmpty(systemMsg)&&!("," + cloudMsg + ",").contains("," + ClipboardAdapter.clipboardEntry(systemMsg) + ",")) {
            cloudMsg = ClipboardAdapter.clipboardEntry(systemMsg) +","+ cloudMsg;
        }
        if (TextUtils.isEmpty(cloudMsg)) {
            return;
        }
        String[] strings = cloudMsg.split(",");
        mTexts = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            mTexts.add(ClipboardAdapter.clipboardText(strings[i]));
        }
        // subList keeps the first ten entries, which are the newest because new text is put in
        // front.
        if (mTexts.size() > 10) {
            mTexts = mTexts.subList(0, 10);
        }
        String content = "";
        for (int j = 0; j < mTexts.size(); j++) {
            if (j == mTexts.size() - 1) {
                content += ClipboardAdapter.clipboardEntry(mTexts.get(j));
            } else {
                content += ClipboardAdapter.clipboardEntry(mTexts.get(j)) + ",";
            }
        }
        SPUtils.getInstance().put("clipboard", content);
        SPUtils.getInstance().put("clipboard", content);
    }

    /**
     * Shows mTexts in a dialog that only the close icon dismisses. Copying an item sends it to the
     * remote clipboard. Deleting passes the position as text to deleteClipboardItem. Clearing,
     * after confirmation, empties the list, the system clipboard and the stored value. The counter
     * reads "10/" followed by the current count.
     */
    private void showClipboardDialog() {
        View contentView = View.inflate(this, R.layout.dialog_clipboard, null);
        tvClipboardCount = contentView.findViewById(R.id.tvClipboardCount);

        ImageView ivClipboardClose = contentView.findViewById(R.id.ivClipboardClose);
        Button btnClipboardClean = contentView.findViewById(R.id.btnClipboardClean);
        RecyclerView rvClipboard = contentView.findViewById(R.id.rvClipboard);
        tvClipboardCount.setText("10/" + mTexts.size());
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.myDialog_Common).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setView(contentView);
        alertDialog.show();

        rvClipboard.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClipboardAdapter(mTexts);
        rvClipboard.setAdapter(adapter);
        adapter.setCopyOnListener(content -> {
            mDeviceControl.sendClipboard(content);
            ToastUtils.showShort("复制成功");
        });
        adapter.setOnDeleteListener(i -> deleteClipboardItem(i + ""));
        ivClipboardClose.setOnClickListener(v -> {
            alertDialog.cancel();
        });
        btnClipboardClean.setOnClickListener(v -> {
            new XPopup.Builder(this).asConfirm("", "将会删除所有剪贴板内容\n确认清空？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            mTexts.clear();
                            ClipboardUtils.clear();
                            SPUtils.getInstance().put("clipboard", "");
                            tvClipboardCount.setText("10/" + 0);
                            adapter.notifyDataSetChanged();
                        }

                    }).setConfirmText("确认").setCancelText("取消")
                    .show();

        });
    }

    /**
     * Deleting index 0 also empties the system clipboard, because getClipboardContent would
     * otherwise put that text back in front on its next run. The remaining entries are encoded and
     * stored again, or the stored value is cleared when none remain.
     */
    private void deleteClipboardItem(String position) {
        String content = "";
        int index = Integer.parseInt(position);
        if (index == 0) {
            ClipboardUtils.copyText("");
        }
        mTexts.remove(index);
        if (mTexts.size() == 0) {
            SPUtils.getInstance().put("clipboard", "");
            ClipboardUtils.copyText("");
        } else {
            for (int i = 0; i < mTexts.size(); i++) {
                if (i == mTexts.size() - 1) {
                    content += ClipboardAdapter.clipboardEntry(mTexts.get(i));
                } else {
                    content += ClipboardAdapter.clipboardEntry(mTexts.get(i)) + ",";
                }
            }
            SPUtils.getInstance().put("clipboard", content);
        }
        tvClipboardCount.setText("10/" + mTexts.size());
        adapter.notifyDataSetChanged();

    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * The bottom bar and the side bar send the same back, home and menu events.
     */
    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            mDeviceControl.setControlEvent(ControlEvent.CONTROL_EVENT_BACK);
        } else if (v == mHomeBtn) {
            mDeviceControl.setControlEvent(ControlEvent.CONTROL_EVENT_HOME);
        } else if (v == mMenuBtn) {
            mDeviceControl.setControlEvent(ControlEvent.CONTROL_EVENT_MENU);
        } else if (v == mBackBtnRight) {
            mDeviceControl.setControlEvent(ControlEvent.CONTROL_EVENT_BACK);
        } else if (v == mHomeBtnRight) {
            mDeviceControl.setControlEvent(ControlEvent.CONTROL_EVENT_HOME);
        } else if (v == mMenuBtnRight) {
            mDeviceControl.setControlEvent(ControlEvent.CONTROL_EVENT_MENU);
        }
    }

    /**
     * Text watchers copy each field into mIp, mPort, mUser and mPwd as the user types. The confirm
     * button checks them in that order and shows a toast for the first empty one.
     */
    private void showAgentSettingDialog() {
        View view = View.inflate(this, R.layout.dialog_agent_setting, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.FullScreenDialogStyle).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        EditText etAgentIp = view.findViewById(R.id.etAgentIp);
        etAgentIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIp = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText etAgentPort = view.findViewById(R.id.etAgentPort);
        etAgentPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPort = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText etAgentUser = view.findViewById(R.id.etAgentUser);
        etAgentUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mUser = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EditText etAgentPassword = view.findViewById(R.id.etAgentPassword);
        etAgentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPwd = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.rlConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mIp)) {
                    ToastUtils.showShort("请输入代理IP");
                    return;
                }
                if (TextUtils.isEmpty(mPort)) {
                    ToastUtils.showShort("请输入代理端口");
                    return;
                }
                if (TextUtils.isEmpty(mUser)) {
                    ToastUtils.showShort("请输入代理用户名");
                    return;
                }
                if (TextUtils.isEmpty(mPwd)) {
                    ToastUtils.showShort("请输入代理密码");
                    return;
                }
            }
        });
    }

    /**
     * While a control exists, every key is forwarded to the remote phone and consumed. Back is
     * special: a second press within 3000 ms of the first closes the screen; otherwise a toast
     * prompts and the press is still forwarded. Example: presses at 0 ms and 2500 ms exit, while
     * presses at 0 and 3500 ms just restart the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDeviceControl != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (System.currentTimeMillis() - mBackClickTime <= 3000) {
                    finish();
                    return super.onKeyDown(keyCode, event);
                }
                mBackClickTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            mDeviceControl.sendKeyEvent(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards the key with its action; unlike onKeyDown, it always passes the event on to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mDeviceControl != null) {
            mDeviceControl.sendKeyEvent(event.getAction(), keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hides the navigation and status bars in sticky immersive mode, so an edge swipe shows them
     * only for a moment.
     */
    private static int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Base64-decodes the input and decrypts it with AES/CBC/NoPadding, using the fixed key and IV
     * strings in the platform's default encoding; the result is read as UTF-8. Any failure, such
     * as bad Base64 or a length that is not a multiple of 16 bytes, is printed and returns an
     * empty string.
     */
    public String decodeAES(String content) {
        try {
            String key = "YOUR_AES_KEY_16B";
            String iv = "YOUR_AES_IV_16B_";
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            byte[] original = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(original, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the prefix before the first character that is not an ASCII letter or digit. Example:
     * "Ab3" followed by two zero bytes gives "Ab3". An input with only letters and digits, or an
     * empty one, comes back whole.
     */
    public String replaceLM(String content) {
        int index = content.length();
        for (int i = 0; i < content.length(); i++) {
            if (!isAlphanumeric(String.valueOf(content.charAt(i)))) {
                index = i;
                break;
            }
        }
        return content.substring(0, index);
    }

    /**
     * True only when the whole string is one or more ASCII letters or digits; replaceLM passes one
     * character at a time.
     */
    public boolean isAlphanumeric(String content) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        return pattern.matcher(content).matches();
    }

    @Override
    public void onCopyToRemoteRes(int errorId) {

    }
}
