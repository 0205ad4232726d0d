/*
 * Shows one cloud phone stream through the VePhoneEngine SDK, lets the user jump to another of
 * their devices, and keeps a local clipboard history that can be pushed to the cloud device.
 * onCreate runs initView (menu, both nav bars), then initData (intent extras), then initZjDevice,
 * which starts the engine together with a 20-second watchdog that re-requests credentials and
 * starts again if playback has not succeeded. Engine callbacks arrive through iPlayerListener and
 * iStreamListener: play success hides the loading screen and syncs the clipboard, and rotation
 * events drive the requested orientation and which nav bar is shown. Choosing another device from
 * the drawer list fetches its connection data from the backend, starts the matching activity with
 * those extras and finishes this one. State is shared through SPUtils keys such as gradeLevel,
 * isShowVirtual, stayOnStandby, openClipboard and clipboard.
 */
package io.flutter.plugins.zijie;

import android.app.Activity;
import android.content.ClipData;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.google.gson.reflect.TypeToken;
import com.htyun.yunsj.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.volcengine.androidcloud.common.model.RotationState;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.androidcloud.common.pod.Rotation;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudcore.common.mode.StreamType;
import com.volcengine.cloudphone.apiservice.AudioService;
import com.volcengine.cloudphone.apiservice.CameraManager;
import com.volcengine.cloudphone.apiservice.PodControlService;
import com.volcengine.cloudphone.apiservice.UserService;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;
import com.volcengine.phone.PhonePlayConfig;
import com.volcengine.phone.VePhoneEngine;

import io.flutter.plugins.ClipboardAdapter;
import io.flutter.plugins.ali.AliCloudPhoneActivity;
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
import io.flutter.plugins.util.BitmapUtils;
import io.flutter.plugins.util.ClickUtil;
import io.flutter.plugins.util.Configs;
import io.flutter.plugins.util.ScreenDataManager;
import io.flutter.plugins.view.ProFloatMenuView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * Every engine call here goes through VePhoneEngine.getInstance(), so each instance of this
 * activity drives the same engine object. For that reason getDeviceInfo stops the top instance's
 * engine before it launches another instance.
 */
public class ZjCloudPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "ZjCloudPhoneActivity";
    private ImageView mBackBtn;
    private ImageView mHomeBtn;
    private ImageView mMenuBtn;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * after launch always shows the hint rather than exiting.
     */
    private long mBackClickTime;
    private LinearLayout mNavBar;

    private ImageView mBackBtnRight;
    private ImageView mHomeBtnRight;
    private ImageView mMenuBtnRight;
    private LinearLayout mNavBarRight;

    private RecyclerView mRecyclerView;
    private TextView mLoadingText;
    /**
     * Engine credentials. They are first read from intent extras in initData and are overwritten
     * by the values the watchdog gets when it asks the backend to reconnect.
     */
    String accessKey;
    String secretAccessKey;
    String token;
    String connectUserId;
    String productId;
    FrameLayout frameLayout;

    private LinearLayout mDrawerLayout, mLeft;
    private ProFloatMenuView mMenuView;
    private LinearLayout mLLShadow, mLlSelectRes;
    private ImageView mIvDeviceIcon, mIvDeviceScreen;
    private TextView mTvDeviceName, mTvDeviceId, mTvRes, mTvPing;
    /**
     * mScreen is either an http URL or base64 image data. code is the cloud id, used as the engine
     * podId and in the reconnect, upload and restart flows. mId is the device code that
     * getAllDevices drops from the switch list.
     */
    private String mIcon, mScreen, mName, mId, code;
    /**
     * Backend Authorization header for every request made here. It is also handed on to whichever
     * activity is launched next.
     */
    private String mToken;
    /**
     * Timestamp of the last accepted device-list click, used for the one-second debounce in
     * getAllDevices.
     */
    private long lastClickTime = 0;
    /**
     * Last rotation reported by onRotation and read by changeNavBarUI. It starts at 0, so the
     * bottom nav bar is used until the first rotation event arrives.
     */
    private int mRotation;

    private RecyclerView mRvMenu;
    /**
     * Full menu in a fixed order. changeClipboardState reads indices 3 and 4, and the standby
     * toggle uses size()-2, so inserting or reordering entries here shifts what those lookups hit.
     */
    private List<MenuBean> mMenuBeans = new ArrayList<>();
    private MenuAdapter mMenuAdapter;
    private String mUphoneId;
    private String mUserId;
    private String initTime;
    /**
     * Watchdog length in milliseconds. 20000 means each connection attempt gets 20 seconds to
     * reach onPlaySuccess.
     */
    private int mCountDown = 20000;
    /**
     * Number of reconnect requests sent by the watchdog. It is never reset, so the count carries
     * across retries for the life of this activity.
     */
    private int mCountDownCount = 0;
    private XPopup.Builder builder;
    /**
     * Set once the engine has been stopped through stopEngine. It lets getDeviceInfo stop this
     * instance early while onDestroy later skips a second stop.
     */
    private boolean mHasCalledStop;
    private FrameLayout mLoadingLL;
    public UserService userService;
    /**
     * Both values are read in onFirstRemoteVideoFrame to decide whether the connected user may
     * control the device. They come from intent extras in initZjDevice and are overwritten when a
     * device is chosen in the list.
     */
    Integer authType;
    Integer isAuthorizedOperate;

    /**
     * Chooses the reconnect endpoint in the watchdog: phone/zjy/connectWH when true,
     * phone/zjy/connect otherwise.
     */
    private boolean isWhZjPhone = false;
    /**
     * The guard matters when getDeviceInfo stops this instance and a new instance has already
     * started the shared engine. This instance's later onDestroy then finds the flag set and does
     * not stop the new stream.
     */
    private void stopEngine() {
        if (!mHasCalledStop) {
            VePhoneEngine.getInstance().stop();
            mHasCalledStop = true;
        }
    }
    /**
     * Hides the navigation and status bars. With IMMERSIVE_STICKY a swipe shows the bars only
     * briefly, and they hide again without the activity resetting the flags.
     */
    private static int getSystemUiVisibility() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return flags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "初始化方法");
        // Fetched early so the field is set from the start; onFirstRemoteVideoFrame fetches it
        // again before use.
        userService = VePhoneEngine.getInstance().getUserService();
        // Needed for onMessageEvent to receive LogoutMessage. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        ClickUtil.isClickCloudPhone = true;
        initTime = getCurrentTime();
        // requestWindowFeature must run before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.activity_zj_cloud_phone);
        // The order is required. initData calls changeClipboardState, which needs the mMenuAdapter
        // built in initView. initZjDevice uses the names, ids and credentials that initData reads
        // from the intent.
        initView();
        initData();
        initZjDevice();
    }
    /**
     * Collects a page event with init_time, set in onCreate, and the given end time.
     * initPlaySuccessStatus passes the moment playback succeeded, so the pair spans the connection
     * time.
     */
    private void uploadUmeng(String initEndTime) {
        Map<String, Object> sm = new HashMap<>();
        sm.put("event_id", "page");
        sm.put("event_time", getCurrentTime());
        sm.put("page_name", "device");
        sm.put("type", "page");
        sm.put("init_time", initTime);
        sm.put("init_end_time", initEndTime);
    }
    /**
     * Formats the wall-clock time as yyyy-MM-dd HH:mm:ss in the default time zone. A new formatter
     * is built on each call.
     */
    private String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps a pending watchdog onFinish from firing a reconnect request and
        // calling initZjDevice on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopEngine();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread when a LogoutMessage is posted on the default EventBus. It closes
     * other activities and then this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage logoutMessage) {
        List<Activity> activities = ActivityUtils.getActivityList();
        // The loop stops one short of the list's final entry and skips MainActivity and every
        // ZjCloudPhoneActivity. This instance is then closed separately by finish().
        for (int i = 0; i < activities.size() - 1; i++) {
            Activity activity = activities.get(i);
            if (activity instanceof MainActivity || activity instanceof ZjCloudPhoneActivity) {
                continue;
            }
            ActivityUtils.finishActivity(activity);
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new local orientation to the engine so the rendered stream follows the device
        // configuration, then repositions the nav bar.
        VePhoneEngine.getInstance().rotate(newConfig.orientation);
        changeNavBarUI();
    }

    /**
     * Hides both nav bars first so that at most one is visible. When isShowVirtual is true (its
     * default), rotation 90 or 270 shows the right-hand bar and any other value shows the bottom
     * bar. When it is false, both stay hidden.
     */
    private void changeNavBarUI() {
        Log.e(TAG, "changeNavBarUI -> " + mRotation);
        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mNavBarRight.setVisibility(View.GONE);
        mNavBar.setVisibility(View.GONE);
        if (isShowVirtual) {
            if (mRotation == 270 || mRotation == 90) {
                mNavBarRight.setVisibility(View.VISIBLE);
            } else {
                mNavBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps a resolution popup position to the gradeLevel stored in SPUtils. Position 0 (标清,
     * standard) gives 3, position 1 (高清, high) gives 2, and position 2 (超清, ultra) gives 1.
     */
    private int[] quality = new int[]{3, 2, 1};
    /**
     * Called from onCreate and again from the watchdog once fresh credentials arrive. Each call
     * restarts the watchdog, starts the engine with the current credential fields, and reloads the
     * device list.
     */
    private void initZjDevice() {
        authType = getIntent().getIntExtra("authType", 0);
        isAuthorizedOperate = getIntent().getIntExtra("isAuthorizedOperate", 0);
        mTvDeviceName.setText(mName);
        mTvDeviceId.setText("ID：" + mId);
        Glide.with(this).load(mIcon).into(mIvDeviceIcon);

        //加载镜像
        if (mScreen != null) {
            // A value starting with "http" is loaded as a URL. Anything else is decoded by
            // BitmapUtils as base64 image data.
            if (mScreen.startsWith("http")) {
                Glide.with(this).load(mScreen).into(mIvDeviceScreen);
            } else {
                Bitmap bitmap = BitmapUtils.base64ToBitmap(mScreen);
                Glide.with(this).asBitmap().load(bitmap).into(mIvDeviceScreen);
            }
        }
        // SPUtils returns -1 for an unset int, so with no saved choice the standard profile 14101
        // is used. A saved 2 gives 14303, and any other value, such as 1, gives 15407. The same
        // mapping is applied in setSelectGradeLevel.
        int gradeLevel = SPUtils.getInstance().getInt("gradeLevel");
        int profileId;
        if (gradeLevel == -1 || gradeLevel == 3) {
            mTvRes.setText("标清");
            profileId = 14101;
        } else if (gradeLevel == 2) {
            mTvRes.setText("高清");
            profileId = 14303;
        } else {
            mTvRes.setText("超清");
            profileId = 15407;
        }
        // Started before the engine so that a connection that never reaches onPlaySuccess still
        // ends in the retry path.
        startCountdown();
        Log.e(TAG, "isWhZjPhone => " + isWhZjPhone);
        //保持待机
        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
        // The stream renders into frameLayout, code is used as the podId, and autoRecycleTime is
        // 86400 when stayOnStandby is on and 5*60 = 300 otherwise. Vibration is turned off.
        PhonePlayConfig phonePlayConfig = new PhonePlayConfig.Builder().userId(connectUserId).accountId(
                "YOUR_ACCOUNT_ID").container(frameLayout).ak(accessKey).sk(secretAccessKey).token(token).videoStreamProfileId(profileId).videoRenderMode(0).remoteWindowSize(0, 0).productId(productId).autoRecycleTime(stayOnStandby ? 86400 : 5 * 60).streamListener(iStreamListener).enableVibrator(false).podId(code).build();
        // start returns immediately. Success, errors and stream events arrive later through
        // iPlayerListener and iStreamListener.
        VePhoneEngine.getInstance().start(phonePlayConfig, iPlayerListener);

        // Refreshes the drawer's device list. Because initZjDevice can run more than once, the
        // list is fetched again on each reconnect.
        getAllDevices();
    }
    private CountDownTimer countDownTimer;

    /**
     * Ticks only log. All the work happens in onFinish, which runs once per 20-second window
     * unless initPlaySuccessStatus or a device switch cancels the timer first.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(mCountDown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(TAG, "onTick: " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The engine is stopped only when its status is 4 or higher. Lower values are left
                // as they are before the new credentials are requested.
                int status = VePhoneEngine.getInstance().getStatus();
                Log.e(TAG, "onFinish: " + status);

                if (status >= 4) {
                    VePhoneEngine.getInstance().stop();
                }
                // Trace: expiries one to five each send a connect request and raise the count to 1
                // through 5. The sixth expiry finds 5, shows the connection-error toast and closes
                // the activity.
                if (mCountDownCount >= 5) {
                    //提示设备连接异常
                    ToastUtils.showLong("设备连接异常,请稍后再试。");
                    finish();
                    return;
                }
                mCountDownCount++;
                // Uses the same endpoint family that launched this device, chosen by isWhZjPhone,
                // with the cloud id as the query parameter.
                RequestParams params = new RequestParams(Config.HOST + (isWhZjPhone ? "phone/zjy/connectWH" : "phone/zjy/connect"));
                params.addHeader("Authorization", mToken);
                params.addQueryStringParameter("cloudId", code);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e(TAG, "result222 => length " + result.length());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // 401 means the session expired. Logout is forwarded to the Flutter
                            // side through MainActivity's method channel; requireNonNull throws if
                            // that channel has not been set.
                            if (jsonObject.getInt("code") == 401) {
                                Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                                finish();
                                return;
                            }

                            // Any other non-200 code shows the server message and restarts the
                            // same timer, unless the activity is finishing. That restart leads to
                            // another expiry and counts toward the limit of five.
                            if (jsonObject.getInt("code") != 200) {
                                ToastUtils.showLong(jsonObject.getString("msg"));
                                if (!isFinishing()) countDownTimer.start();
                                return;
                            }

                            // A missing field makes getString throw a JSONException, which is
                            // rethrown below as a RuntimeException from inside the network
                            // callback.
                            String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                            String secretAccessKey = jsonObject.getJSONObject("data").getString("accessKeySecret");
                            String token = jsonObject.getJSONObject("data").getString("token");
                            String productId = jsonObject.getJSONObject("data").getString("productId");
                            String connectUserId = jsonObject.getJSONObject("data").getString("connectUserId");


                            accessKey = accessKeyId;
                            ZjCloudPhoneActivity.this.secretAccessKey = secretAccessKey;
                            ZjCloudPhoneActivity.this.token = token;
                            ZjCloudPhoneActivity.this.productId = productId;
                            ZjCloudPhoneActivity.this.connectUserId = connectUserId;

                            // The finished timer is cancelled. initZjDevice then assigns a new
                            // timer to countDownTimer and starts the engine again with the fields
                            // just replaced.
                            countDownTimer.cancel();
                            initZjDevice();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Log.e(TAG, "onError1: ");
                        // Network failures restart the same 20-second window, so they also count
                        // toward the retry limit.
                        if (!isFinishing()) countDownTimer.start();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        Log.e(TAG, "onCancelled1: ");
                    }

                    @Override
                    public void onFinished() {
                        Log.e(TAG, "onFinish1: ");
                    }
                });
            }
        }.start();
    }

    /**
     * The volume keys change the cloud device's volume. Returning true consumes the key, so the
     * local volume stays unchanged. All other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 增大音量键
            VePhoneEngine.getInstance().volumeUp();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 减小音量键
            VePhoneEngine.getInstance().volumeDown();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds both nav bar sets to onClick, sets up the slide-out drawer, the resolution popup and
     * the menu grid. mMenuAdapter is created here, which initData depends on.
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
        frameLayout = findViewById(R.id.fragment_container);
        mMenuView = findViewById(R.id.float_menu);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);

        // The drawer starts shifted left by a full screen width, so it is off-screen until
        // ProFloatMenuView, given the drawer in initPlaySuccessStatus, slides it in. The large Z
        // values raise it and its left pane above the other views.
        mDrawerLayout.setTranslationX(-ScreenUtils.getScreenWidth());
        mDrawerLayout.setZ(10000);
        mLeft.setZ(10000);

        mLLShadow = findViewById(R.id.llShadow);
        // Tapping the dimmed area beside the open drawer closes it through the float menu view.
        mLLShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuView.closeDrawerLayout();
            }
        });

        mIvDeviceIcon = findViewById(R.id.ivDeviceIcon);
        mIvDeviceScreen = findViewById(R.id.loading_img);
        mTvDeviceName = findViewById(R.id.tvDeviceName);
        mTvDeviceId = findViewById(R.id.tvDeviceId);
        mLlSelectRes = findViewById(R.id.llSelectRes);
        // One builder, tied to mLlSelectRes through watchView, is reused for every resolution
        // popup.
        builder = new XPopup.Builder(this).watchView(mLlSelectRes);
        mLlSelectRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.asAttachList(new String[]{"标清", "高清", "超清"}, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // The position is translated through quality before it is stored. For
                        // example, picking 高清 at position 1 passes 2, which selects profile 14303.
                        setSelectGradeLevel(quality[position]);
                    }
                }).show();
            }
        });
        mTvRes = findViewById(R.id.tvRes);
        mTvPing = findViewById(R.id.tvPing);

        mRvMenu = findViewById(R.id.rvMenu);
        mRvMenu.setLayoutManager(new GridLayoutManager(this, 3));
        // The third MenuBean argument is the action type that the click switch uses, not the list
        // position. The types are 0 upload, 1 restart, 2 virtual keys, 3 clipboard mode, 4
        // clipboard list, 7 standby and 6 exit, and there is no type 5.
        mMenuBeans.add(new MenuBean("上传", R.drawable.i3, 0, false));
        mMenuBeans.add(new MenuBean("重启", R.drawable.i8, 1, false));

        boolean isShowVirtual = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        // The label offers the opposite of the current state. While the keys are shown (the
        // default), the entry reads 隐藏虚拟键 (hide) with icon i18.
        mMenuBeans.add(new MenuBean(!isShowVirtual ? "显示虚拟键" : "隐藏虚拟键", !isShowVirtual ? R.drawable.i17 : R.drawable.i18, 2, false));
        mMenuBeans.add(new MenuBean("增强剪切板", R.drawable.switch_c, 3, false));
        // The clipboard list entry starts hidden. changeClipboardState, called from initData,
        // shows it only when openClipboard is true.
        mMenuBeans.add(new MenuBean("剪贴板", R.drawable.i9, 4, true));

        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
        mMenuBeans.add(new MenuBean("保持待机", stayOnStandby ? R.drawable.switch_o : R.drawable.switch_c, 7, false));

        mMenuBeans.add(new MenuBean("退出", R.drawable.i5, 6, false));

        // The adapter gets only the visible entries, so adapter positions can differ from
        // mMenuBeans indices.
        List<MenuBean> data = new ArrayList<>();
        for (MenuBean menuBean : mMenuBeans) {
            if (!menuBean.getHide()) {
                data.add(menuBean);
            }
        }
        mMenuAdapter = new MenuAdapter(data);
        mRvMenu.setAdapter(mMenuAdapter);
        mMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The bean is taken from the adapter's data rather than mMenuBeans because hidden
                // entries shift the positions.
                MenuBean menuBean = (MenuBean) adapter.getData().get(position);
                switch (menuBean.getType()) {
                    case 0:
                        // Opens CloudStorageActivity for this device. The cloud id goes under the
                        // key "codes", and the backend token and uphone id go alongside it.
                        Bundle bundle = new Bundle();
                        bundle.putString("token", mToken);
                        bundle.putString("uphoneId", mUphoneId);
                        bundle.putString("codes", code);
                        ActivityUtils.startActivity(bundle, CloudStorageActivity.class);
                        break;
                    case 1:
                        // After the user confirms in the popup, reset() sends the restart request
                        // and finish() runs straight away. reset's callbacks call finish again
                        // when the response arrives.
                        new XPopup.Builder(ZjCloudPhoneActivity.this).asCustom(new RestartCustomPopup(ZjCloudPhoneActivity.this, new RestartCustomPopup.OnRestartClickListener() {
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
                        // The current flag decides which confirm dialog appears, and confirming
                        // stores the opposite value. Cancelling changes nothing.
                        // changeClipboardState then retitles entry 3 and shows or hides the list
                        // entry.
                        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
                        if (openClipboard) {
                            new XPopup.Builder(ZjCloudPhoneActivity.this).asConfirm("", "还原剪贴板后，长按内容可直接粘贴到输入框\n", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    SPUtils.getInstance().put("openClipboard", false);
                                    changeClipboardState();
                                }
                            }).setCancelText("取消").setConfirmText("还原").show();
                        } else {
                            new XPopup.Builder(ZjCloudPhoneActivity.this).asConfirm("", "增强后可粘贴内容增加至10个需手动复制\n", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    SPUtils.getInstance().put("openClipboard", true);
                                    changeClipboardState();
                                }
                            }).setCancelText("取消").setConfirmText("增强").show();
                        }
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("is_enabled", !openClipboard ? "1" : "0");
                        break;
                    // The history is refreshed from the preference and the local clipboard before
                    // the dialog is built, because showClipboardDialog reads mTexts.
                    case 4:
                        //获取云手机剪切板内容
                        getClipboardContent();
                        showClipboardDialog();
                        break;
                    case 6:
                        // With remind_flag set the activity closes at once. Otherwise only
                        // CustomPopup is shown, and nothing further happens here.
                        boolean remindFlag = SPUtils.getInstance().getBoolean("remind_flag", false);
                        Map<String, String> map2 = new HashMap<>();
                        map2.put("cloud_phone_type", mTvDeviceName.getText().toString());
                        map2.put("cloud_phone_type_id", mTvDeviceId.getText().toString());
                        if (remindFlag) {
                            finish();
                        } else {
                            Map<String, String> map3 = new HashMap<>();
                            map3.put("click_exit_cloud_phone_popup_no_reminder", "true");
                            new XPopup.Builder(ZjCloudPhoneActivity.this).asCustom(new CustomPopup(ZjCloudPhoneActivity.this)).show();
                        }
                        break;
                    case 7:
                        // Flips stayOnStandby and updates the icon of mMenuBeans.get(size-2),
                        // which is the standby entry because exit is added last. The new recycle
                        // time, 86400 or 300, is applied to the running session and its result is
                        // ignored. The next initZjDevice and getDeviceInfo calls read the same
                        // flag.
                        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
                        boolean newStayOnStandby = !stayOnStandby;
                        Map<String, String> map4 = new HashMap<>();
                        map4.put("is_enabled", newStayOnStandby ? "1" : "0");
                        SPUtils.getInstance().put("stayOnStandby", newStayOnStandby);
                        mMenuBeans.get(mMenuBeans.size() - 2).setIcon(newStayOnStandby ? R.drawable.switch_o : R.drawable.switch_c);
                        mMenuAdapter.notifyDataSetChanged();
                        VePhoneEngine.getInstance().getPodControlService().setAutoRecycleTime(newStayOnStandby ? 86400 : 5 * 60, new PodControlService.SetAutoRecycleTimeCallback() {
                            @Override
                            public void onResult(int i, long l) {

                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Asks the backend to restart mUphoneId. Any response code other than 401 is treated as
     * success (操作成功, operation succeeded). Both the success and the network-error paths close the
     * activity.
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

    /**
     * Persists the level and switches the live stream's profile through the clarity service
     * without restarting the engine. For example, quality 3 selects 14101 with the label 标清
     * (standard).
     */
    private void setSelectGradeLevel(int quality) {
        SPUtils.getInstance().put("gradeLevel", quality);
        Map<String, Object> sm = new HashMap<>();
        sm.put("video_quality", quality);
        sm.put("cloud_phone_type", mTvDeviceName.getText().toString());
        sm.put("cloud_phone_type_id", mTvDeviceId.getText().toString());

        int profileId;
        if (quality == 3) {
            profileId = 14101;
            mTvRes.setText("标清");
        } else if (quality == 2) {
            profileId = 14303;
            mTvRes.setText("高清");
        } else {
            profileId = 15407;
            mTvRes.setText("超清");
        }
        VePhoneEngine.getInstance().getClarityService().switchVideoStreamProfileId(profileId);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms exit. For example, presses 2000 ms apart exit on the second
        // press, while presses 4000 ms apart just show the hint again.
        if (System.currentTimeMillis() - mBackClickTime > 3000) {
            mBackClickTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        } else {
            exitPlay();
        }
    }

    private void exitPlay() {
        // Returns RESULT_OK with the launching intent before closing.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Keeps up to 10 entries, newest first, in the "clipboard" preference as one comma-joined
     * string, each entry's own '%' and ',' percent-encoded (ClipboardAdapter.clipboardEntry).
     * Current local text is prepended only if no stored entry equals it. Example: stored "b,c" plus copied "a" gives
     * "a,b,c"; copied "a,b" is stored as "a%2Cb" and read back as one entry.
     */
    private void getClipboardContent() {
        // SPUtils yields "" for an unset string. Copying "a" onto an empty history gives "a,", and
        // split then drops the trailing empty piece, leaving the single entry "a".
        String clipboard = SPUtils.getInstance().getString("clipboard");
        String copy = ClipboardUtils.getText().toString().trim();
        if (!TextUtils.isEmpty(copy)) {
            // Wrapping both sides in commas matches whole entries only. With "ab,c" stored and "b"
            // copied, ",ab,c," does not contain ",b,", so "b" is prepended.
            if (!("," + clipboard + ",").contains("," + ClipboardAdapter.clipboardEntry(copy) + ",")) {
                clipboard = ClipboardAdapter.clipboardEntry(copy) + "," + clipboard;
            }
        }
        if (!TextUtils.isEmpty(clipboard)) {
            // Commas inside an entry are percent-encoded by clipboardEntry, so splitting on ","
            // separates entries without cutting text apart.
            String[] split = clipboard.split(",");
            mTexts = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                mTexts.add(ClipboardAdapter.clipboardText(split[i]));
            }
            // Keeps the 10 newest entries from the front of the list; subList is a view backed by
            // the longer list.
            if (mTexts.size() > 10) {
                mTexts = mTexts.subList(0, 10);
            }
            // The preference is rewritten from the trimmed list, so entries past the tenth are
            // dropped from storage too.
            String str = "";
            for (int i = 0; i < mTexts.size(); i++) {
                if (i == mTexts.size() - 1) {
                    str = str + ClipboardAdapter.clipboardEntry(mTexts.get(i));
                } else {
                    str = str + ClipboardAdapter.clipboardEntry(mTexts.get(i)) + ",";
                }
            }
            SPUtils.getInstance().put("clipboard", str);
        }
    }

    /**
     * Recreated each time the dialog opens. deleteClipboardItem and the clear button notify it
     * after changing mTexts.
     */
    private ClipboardAdapter adapter;
    private List<String> mTexts = new ArrayList<>();
    /**
     * Count label of the most recently opened dialog, updated by deleteClipboardItem and the clear
     * action.
     */
    TextView tvClipboardCount;

    /**
     * The dialog cannot be closed by tapping outside it or by back; only the close icon dismisses
     * it. The label shows "10/" followed by the current entry count.
     */
    private void showClipboardDialog() {
        View view = View.inflate(this, R.layout.dialog_clipboard, null);
        tvClipboardCount = view.findViewById(R.id.tvClipboardCount);
        ImageView ivClipboardClose = view.findViewById(R.id.ivClipboardClose);
        Button btnClipboardClean = view.findViewById(R.id.btnClipboardClean);
        RecyclerView rvClipboard = view.findViewById(R.id.rvClipboard);
        tvClipboardCount.setText("10/" + mTexts.size());

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.myDialog_Common).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();
        rvClipboard.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the mTexts list object itself, so removing or clearing entries in
        // mTexts followed by notifyDataSetChanged updates the rows.
        adapter = new ClipboardAdapter(mTexts);
        rvClipboard.setAdapter(adapter);
        // Tapping an entry sends its text to the cloud device's clipboard. The delete position is
        // passed on as a string and parsed back in deleteClipboardItem.
        adapter.setCopyOnListener(str -> sendClipboardText(str));
        adapter.setOnDeleteListener(position -> deleteClipboardItem(position + ""));

        ivClipboardClose.setOnClickListener(v -> {
            dialog.cancel();
        });
        // After confirmation, this empties the in-memory list, the local system clipboard and the
        // stored history, then resets the label to "10/0".
        btnClipboardClean.setOnClickListener(view1 -> {
            new XPopup.Builder(this).asConfirm("", "将会删除所有剪贴板内容\n确认清空？", new OnConfirmListener() {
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
     * Wraps the text as plain-text ClipData and hands it to the engine's clipboard service, which
     * sends it to the cloud device.
     */
    private void sendClipboardText(String text) {
        //设置云手机剪贴板内容
        ClipData clipData = ClipData.newPlainText("Label", text);
        VePhoneEngine.getInstance().getClipBoardServiceManager().sendClipBoardMessage(clipData);
    }

    /**
     * Index 0 is the newest entry, which getClipboardContent may have taken from the local
     * clipboard. Clearing the local clipboard stops the next refresh from adding it back.
     */
    private void deleteClipboardItem(String position) {
        int p = Integer.parseInt(position);
        if (p == 0) {
            ClipboardUtils.copyText("");
        }
        mTexts.remove(p);
        // When the last entry goes, the preference becomes "" and the local clipboard is cleared.
        // Otherwise the preference is rebuilt from the remaining entries in the same encoded,
        // comma-joined form.
        if (mTexts.size() == 0) {
            SPUtils.getInstance().put("clipboard", "");
            ClipboardUtils.copyText("");
        } else {
            String str = "";
            for (int i = 0; i < mTexts.size(); i++) {
                if (i == mTexts.size() - 1) {
                    str = str + ClipboardAdapter.clipboardEntry(mTexts.get(i));
                } else {
                    str = str + ClipboardAdapter.clipboardEntry(mTexts.get(i)) + ",";
                }
            }
            SPUtils.getInstance().put("clipboard", str);
        }
        tvClipboardCount.setText("10/" + mTexts.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * changeClipboardState runs first and depends on the adapter that initView created. The
     * screenshot comes from the ScreenDataManager singleton rather than the intent, and
     * getDeviceInfo sets it to "" before launching the next device.
     */
    private void initData() {
        changeClipboardState();
        mIcon = getIntent().getStringExtra("icon");
        mScreen = ScreenDataManager.getInstance().getScreenData();
        mName = getIntent().getStringExtra("deviceName");
        mId = getIntent().getStringExtra("id");
        code = getIntent().getStringExtra("code");
        mToken = getIntent().getStringExtra("token");
        // Logs only whether the backend token is present, never its value.
        Log.e("kkk", "--->   token present: " + !TextUtils.isEmpty(mToken));
        mUphoneId = getIntent().getStringExtra("uphoneId");
        mUserId = getIntent().getStringExtra("userId");
        accessKey = getIntent().getStringExtra("accessKey");
        secretAccessKey = getIntent().getStringExtra("secretAccessKey");
        // The engine token travels as "zj_token", separate from the backend token under "token"
        // read into mToken.
        token = getIntent().getStringExtra("zj_token");
        connectUserId = getIntent().getStringExtra("connectUserId");
        productId = getIntent().getStringExtra("productId");

        isWhZjPhone = getIntent().getBooleanExtra("isWhZjPhone", false);
    }


    /**
     * Loads the user's devices sorted with nameSort 2. A non-200 code other than 401 leaves the
     * drawer list as it was, with no message.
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
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    if (jsonObject.getInt("code") != 200) {
                        return;
                    }
                    List<Device> list = GsonUtils.fromJson(jsonObject.getString("data"), new TypeToken<List<Device>>() {
                    }.getType());
                    // Drops the device currently shown, matched by code against mId. Breaking
                    // right after the remove stops the for-each from going on over the changed
                    // list, which would throw ConcurrentModificationException.
                    for (Device device : list) {
                        if (device.getCode().equals(mId)) {
                            list.remove(device);
                            break;
                        }
                    }
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(ZjCloudPhoneActivity.this));
                    DeviceAdapter adapter = new DeviceAdapter(list);
                    mRecyclerView.setAdapter(adapter);
                    // Clicks within one second of the last accepted one are ignored, and
                    // ClickUtil.validClick must also pass before a device is opened.
                    adapter.setOnItemClickListener((adapter1, view, position) -> {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = currentTimeMillis;
                        if (!ClickUtil.validClick()) {
                            return;
                        }

                        Device device = list.get(position);
                        // For this supplier the connect_token_shared_v2 config is fetched first. A
                        // device with authType 1 is refused with 当前设备已授权 (already authorized) when
                        // that value is "0"; otherwise getDeviceInfo gets the value.
                        if (device.getSupplierCode().equals("baiduyun")) {
                            getConfig(new Callback.CommonCallback<String>() {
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
                                        String controlMode = data.getString("connect_token_shared_v2");
                                        Log.i("controlMode", controlMode);
                                        Log.e(TAG, "老弟来了吗123--" + device.getSupplierCode());

                                        if (device.getAuthType() == 1 && controlMode.equals("0")){
                                            ToastUtils.showLong("当前设备已授权");
                                            return;
                                        }
                                        Log.e(TAG, "老弟来了吗");
                                        getDeviceInfo(device, controlMode);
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
                            // For the other suppliers, only the one launched as
                            // HWCloudPhoneActivity refuses authType 1. The device's auth fields
                            // are copied into this activity before getDeviceInfo runs.
                            if (device.getAuthType() == 1 && device.getSupplierCode().equals("huaweiyun")) {
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("当前设备已授权");
                                return;
                            }
                            authType = (int) device.getAuthType();
                            isAuthorizedOperate = device.getIsAuthorizedOperate();
                            Log.e(TAG, "老弟来了吗----233" + isAuthorizedOperate + authType);
                            getDeviceInfo(device, "");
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
     * Does nothing when the chosen device is the one on screen (same cloud id), and closes the
     * drawer before the request.
     */
    private void getDeviceInfo(Device device, String controlMode) {
        if (device.getCloudId().equals(code)) {
            return;
        }
        if (mMenuView.isDrawerLayoutIsOpen()) {
            mMenuView.closeDrawerLayout();
        }

        String supplierCode = device.getAliasSupplierCode();
        // The endpoint is chosen by the alias supplier code. Any code not listed falls through to
        // phone/zjy/connect.
        RequestParams params = new RequestParams(Config.HOST + (supplierCode.equals("baiduyun") ? "phone/connect/phone/yhPullStream" : supplierCode.equals("haimayun") ?
                //海马云地址
                "phone/hmy/connect" : supplierCode.equals("huaweiyun") ?
                //华为云地址
                "phone/hwy/connect" : supplierCode.equals("zijieyunweihon") ?
                //字节云地址
                "phone/zjy/connectWH" : supplierCode.equals("ggyun") ?
                //龟谷云地址
                "phone/connect/phone/GgyV2" : supplierCode.equals("aliyun") ?
                //阿里云地址
                "phone/connect/alyPhoneBatch" :
                //字节云地址
                "phone/zjy/connect"));
        // Every connect request carries the backend token, the platform name and the Android id
        // from Configs.
        params.addHeader("Authorization", mToken);
        params.addHeader("platform", "android");
        params.addHeader("devicesId", Configs.ANDROID_ID);
        // This supplier uses a POST with a JSON body holding a one-element upIds list. Only the
        // first entry of the returned data array is used to launch AliCloudPhoneActivity, and this
        // activity then finishes.
        if (supplierCode.equals("aliyun")) {
            List<String> upIds = new ArrayList<>();
            upIds.add(device.getId());
            params.addBodyParameter("upIds", upIds);
            params.setAsJsonContent(true);
            x.http().post(params, new Callback.CacheCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Cancelling the watchdog on any response stops a pending reconnect from
                        // firing while the next device launches.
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
                            ToastUtils.showLong(jsonObject.getString("msg"));
                            return;
                        }

                        JSONArray data = jsonObject.getJSONArray("data");
                        JSONObject phoneData = data.getJSONObject(0);
                        String upId = phoneData.getString("upId");
                        String cmNo = phoneData.getString("cmNo");
                        String connectToken = phoneData.getString("connectToken");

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
                    ToastUtils.showShort(ex.getLocalizedMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
            return;
        }
        // The other suppliers use a GET with the cloud id and type. idleTime is added only for the
        // supplier that also gets the config check, using the same standby rule: 86400 when on,
        // 300 when off.
        params.addQueryStringParameter("cloudId", device.getCloudId());
        if (supplierCode.equals("baiduyun")) {
            boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
            params.addParameter("idleTime", stayOnStandby ? 86400 : 5 * 60);
        }
        params.addQueryStringParameter("type", "cph_app_server");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Same watchdog cancel as in the POST branch, applied to every GET response.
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
                        ToastUtils.showLong(jsonObject.getString("msg"));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    //海马云
                    if (supplierCode.equals("haimayun")) {
                        // accessKeyId and apiToken go through decodeAES and are then cut at the
                        // first non-alphanumeric character. accessKey is passed through unchanged.
                        String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                        String apiToken = jsonObject.getJSONObject("data").getString("apiToken");
                        String accessKey = jsonObject.getJSONObject("data").getString("accessKey");

                        String accessKeyId1 = decodeAES(accessKeyId);
                        String apiToken1 = decodeAES(apiToken);
                        accessKeyId = replaceLM(accessKeyId1);
                        apiToken = replaceLM(apiToken1);

                        bundle.putString("accessKeyId", accessKeyId);
                        bundle.putString("apiToken", apiToken);
                        bundle.putString("accessKey", accessKey);
                    }
                    //百度云
                    if (supplierCode.equals("baiduyun")) {
                        // The whole data object is forwarded as a JSON string. grantControl
                        // defaults to "CONTROL" and isAuthorizedOperate to 0 when absent.
                        String deviceInfo = JsonUtils.getString(jsonObject, "data");

                        JSONObject jsonObj = jsonObject.getJSONObject("data");
                        String grantControl = jsonObj.has("grantControl") ? JsonUtils.getString(jsonObj, "grantControl") : "CONTROL";
                        int isAuthorizedOperate = jsonObj.has("isAuthorizedOperate") ? JsonUtils.getInt(jsonObj, "isAuthorizedOperate") : 0;
                        bundle.putString("deviceInfo", deviceInfo);
                        bundle.putString("grantControl", grantControl);
                        bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
                    }

                    //龟谷云
                    if (supplierCode.equals("ggyun")) {
                        String deviceInfo = JsonUtils.getString(jsonObject, "data");

                        JSONObject jsonObj = jsonObject.getJSONObject("data");
                        String grantControl = jsonObj.has("grantControl") ? JsonUtils.getString(jsonObj, "grantControl") : "CONTROL";
                        int isAuthorizedOperate = jsonObj.has("isAuthorizedOperate") ? JsonUtils.getInt(jsonObj, "isAuthorizedOperate") : 0;
                        bundle.putString("deviceInfo", deviceInfo);
                        bundle.putString("grantControl", grantControl);
                        bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
                    }

                    //字节云
                    if (supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon")) {
                        // These keys match what initData reads, so a new ZjCloudPhoneActivity
                        // picks the credentials up directly. isWhZjPhone records which endpoint
                        // family to use for its retries.
                        String accessKeyId = jsonObject.getJSONObject("data").getString("accessKeyId");
                        String secretAccessKey = jsonObject.getJSONObject("data").getString("accessKeySecret");
                        String token = jsonObject.getJSONObject("data").getString("token");
                        String productId = jsonObject.getJSONObject("data").getString("productId");
                        String connectUserId = jsonObject.getJSONObject("data").getString("connectUserId");
                        bundle.putString("connectUserId", connectUserId);
                        bundle.putString("productId", productId);
                        bundle.putString("accessKey", accessKeyId);
                        bundle.putString("secretAccessKey", secretAccessKey);
                        bundle.putString("zj_token", token);
                        bundle.putString("userId", device.getUserId() + "");
                        bundle.putBoolean("isWhZjPhone", supplierCode.equals("zijieyunweihon"));

                        //关闭字节云手机页面
                        Activity topActivity = ActivityUtils.getTopActivity();
                        // The top activity, often this instance, has its engine stopped and is
                        // finished before the new instance starts the same engine. Its stopEngine
                        // flag then keeps its own onDestroy from stopping the new stream.
                        if (topActivity instanceof ZjCloudPhoneActivity) {
                            ((ZjCloudPhoneActivity) topActivity).stopEngine();
                            topActivity.finish();
                        }
                    }

                    //华为云
                    if (supplierCode.equals("huaweiyun")) {
                        // Connection fields are forwarded under cloudPhone* keys for
                        // HWCloudPhoneActivity.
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

                    // Common extras for every target. The shared screenshot is cleared so the next
                    // activity does not show this device's image.
                    bundle.putString("icon", device.getIcon());
                    bundle.putString("deviceName", device.getName());
                    bundle.putString("id", device.getCode());
                    bundle.putString("code", device.getCloudId());
                    bundle.putString("supplierCode", device.getSupplierCode());
                    bundle.putString("uphoneId", device.getId());
                    bundle.putString("token", mToken);
                    bundle.putInt("authType", (int) device.getAuthType());
                    bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                    ScreenDataManager.getInstance().setScreenData("");
                    // Unmatched supplier codes also open GgyCloudPhoneActivity.
                    ActivityUtils.startActivity(bundle, supplierCode.equals("haimayun") ? HMCloudPhoneActivity.class : supplierCode.equals("zijieyun") || supplierCode.equals("zijieyunweihon") ? ZjCloudPhoneActivity.class : supplierCode.equals("huaweiyun") ? HWCloudPhoneActivity.class : supplierCode.equals("ggyun") ? GgyCloudPhoneActivity.class : GgyCloudPhoneActivity.class);

                    finish();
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

    /**
     * 获取配置
     */
    private Callback.Cancelable getConfig(Callback.CommonCallback<String> commonCallback) {
        // Requests the connect_token_shared_v2 config value and returns the xUtils Cancelable. The
        // caller's callback receives the raw response body.
        RequestParams params = new RequestParams(Config.HOST + "public/get/config");
        params.addHeader("Authorization", mToken);
        params.addQueryStringParameter("key", "connect_token_shared_v2");
        return x.http().get(params, commonCallback);
    }

    /**
     * Returns the prefix up to the first character that is not an ASCII letter or digit. For
     * example, "ab12" followed by a control byte gives "ab12", a string with no such character
     * comes back whole, and "" gives "".
     */
    public String replaceLM(String string) {
        int j = string.length();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (!isAlphanumeric(String.valueOf(c))) {
                //遇到第一个非字母数字字符时截断
                j = i;
                break;
            }
        }
        return string.substring(0, j);
    }

    /**
     * Checks the whole string against an ASCII-only pattern compiled on every call. An empty
     * string and any letter outside A-Z, a-z or 0-9 give false.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Decodes base64, then decrypts with AES/CBC/NoPadding using the bytes of the fixed key and IV
     * strings, and reads the result as UTF-8. Any failure, such as bad base64 or a length the
     * cipher rejects, is logged and yields "". With NoPadding any trailing fill bytes stay in the
     * result, and the caller removes them with replaceLM.
     */
    public String decodeAES(String ciphertext) {
        try {
            String key = "YOUR_AES_KEY_16B";
            String iv = "YOUR_AES_IV_16B_";
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] cipherText = Base64.decode(ciphertext, Base64.DEFAULT);
            byte[] plainText = cipher.doFinal(cipherText);
            return new String(plainText, Charsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mutes the stream while the activity is not in the foreground; onResume unmutes it. The
        // isAudioMuted checks make each call a no-op when the state already matches.
        if (!VePhoneEngine.getInstance().isAudioMuted()) {
            VePhoneEngine.getInstance().muteAudio(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Deferred onto the decor view's queue so it runs after the restart has finished. In
        // normal clipboard mode, local text copied while away is moved to the cloud device and
        // cleared locally. The history is then refreshed in either mode.
        getWindow().getDecorView().post(() -> {
            if (!SPUtils.getInstance().getBoolean("openClipboard")) {
                String copy = ClipboardUtils.getText().toString().trim();
                if (!TextUtils.isEmpty(copy)) {
                    ClipboardUtils.copyText("");
                    sendClipboardText(copy);
                }
            }
            getClipboardContent();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (VePhoneEngine.getInstance().isAudioMuted()) {
            VePhoneEngine.getInstance().muteAudio(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Relies on the initView order: index 4 is the clipboard list entry, shown only in enhanced
     * mode, and index 3 is the mode toggle. The adapter gets a fresh list of the visible entries.
     */
    private void changeClipboardState() {
        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
        mMenuBeans.get(4).setHide(!openClipboard);
        mMenuBeans.get(3).setIcon(openClipboard ? R.drawable.switch_o : R.drawable.switch_c);
        mMenuBeans.get(3).setTitle(openClipboard ? "还原剪切板" : "增强剪切板");
        List<MenuBean> data = new ArrayList<>();
        for (MenuBean menuBean : mMenuBeans) {
            if (!menuBean.getHide()) {
                data.add(menuBean);
            }
        }
        mMenuAdapter.setList(data);
    }

    /**
     * Cancelling the watchdog here keeps a working stream from being stopped and reconnected. The
     * drawer is handed to the float menu only now, once the stream is visible.
     */
    private void initPlaySuccessStatus() {
        Log.e(TAG, "initPlaySuccessStatus");
        countDownTimer.cancel();
        mLoadingLL.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);

        changeNavBarUI();
        VePhoneEngine.getInstance().getPodControlService().setNavBarStatus(0);
        mMenuView.setVisibility(View.VISIBLE);
        // In normal clipboard mode, local clipboard text is sent to the cloud device and cleared
        // locally, so each copy is moved across once. In enhanced mode it stays local and is only
        // recorded in the history.
        mMenuView.setDrawerLayout(mDrawerLayout);
        //获取云手机剪切板内容
        if (!SPUtils.getInstance().getBoolean("openClipboard")) {
            String copy = ClipboardUtils.getText().toString().trim();
            if (!TextUtils.isEmpty(copy)) {
                ClipboardUtils.copyText("");
                sendClipboardText(copy);
            }
        }
        getClipboardContent();
        uploadUmeng(getCurrentTime());
    }

    IPlayerListener iPlayerListener = new IPlayerListener() {
        @Override
        public void onPlaySuccess(String podId, int code) {
            // Called once the engine reports playback for the pod; all UI switching from loading
            // to stream happens in initPlaySuccessStatus.
            Log.e(TAG, "onPlaySuccess: " + podId + "  " + code);
            //初始化成功回调后调用
            initPlaySuccessStatus();
        }

        @Override
        public void onError(int error_code, final String msg) {
            Log.e(TAG, "onError11: " + error_code + "  " + msg);
            // Four codes close the activity: 11012 shows 设备正在重置 (device resetting), 60002 shows
            // 设备正在开机 (device starting), and 40007 and 20000 close silently. Any other code only
            // shows the SDK message and keeps the activity open.
            if (error_code == 40007) {
                finish();
            } else if (error_code == 11012) {
                ToastUtils.showLong("设备正在重置,请稍后再试！");
                finish();
            } else if (error_code == 60002) {
                ToastUtils.showLong("设备正在开机，请耐心等待");
                finish();
            } else if (error_code == 20000) {
                finish();
            } else {
                ToastUtils.showLong(msg);
            }
        }

        @Override
        public void onWarning(int error_code, String msg) {
            Log.e(TAG, "onWarning: " + error_code + "  " + msg);
        }

        @Override
        public void onServiceInit() {
            // Replaces the loading text with the device-starting message while the service comes
            // up.
            mLoadingText.setText("设备正在开机，请耐心等待");
        }

        @Override
        public void onServiceInit(Map<String, Object> extra) {
            // Registers the camera and microphone request handlers. Each one asks for the local
            // permission when the cloud device requests the stream and shows a toast if it is
            // denied.
            CameraManager cameraManager = VePhoneEngine.getInstance().getCameraManager();

            /*订阅摄像头事件*/
            cameraManager.setRemoteRequestListener(new RemoteCameraRequestListener() {

                @Override
                public void onVideoStreamStartRequested(CameraId cameraId) {
                    PermissionUtils.permission(PermissionConstants.getPermissions("CAMERA"))
                            .callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> permissionsGranted) {
                                    int width = 1280;
                                    int height = 720;
                                    int frameRate = 30;
                                    int maxBitrate = 5000;
                                    // The encoder gets a single 1280x720 stream at 30 fps with
                                    // bitrates 5000 (max) and 4000 (min), and capture then starts
                                    // on the camera id the cloud side asked for.
                                    int minBitrate = 4000;
                                    //编码配置
                                    cameraManager.setVideoEncoderConfig(Collections.singletonList(
                                            new LocalVideoStreamDescription(width, height, frameRate, maxBitrate, minBitrate)));
                                    //开始采集摄像头数据
                                    cameraManager.startVideoStream(cameraId);
                                }

                                @Override
                                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    ToastUtils.showLong("请开启摄像头权限!");
                                }
                            }).request();
                }

                @Override
                public void onVideoStreamStopRequested() {
                    cameraManager.stopVideoStream();
                }
            });

            /*订阅MIC麦克风事件*/
            AudioService audioService = VePhoneEngine.getInstance().getAudioService();
            // The microphone stream is sent only after the permission is granted and is stopped
            // when the cloud device asks. The other audio callbacks do nothing.
            audioService.setAudioControlListener(new AudioService.AudioControlListener() {
                @Override
                public void onRemoteAudioStartRequest() {
                    PermissionUtils.permission(PermissionConstants.getPermissions("MICROPHONE"))
                            .callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> permissionsGranted) {
                                    //开启推送音频流
                                    audioService.startSendAudioStream();
                                }

                                @Override
                                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    ToastUtils.showLong("请开启麦克风权限!");
                                }
                            }).request();
                }

                @Override
                public void onRemoteAudioStopRequest() {
                    //关闭推送音频流
                    audioService.stopSendAudioStream();
                }

                @Override
                public void onAudioPlaybackDeviceChanged(int audioPlaybackDevice) {

                }

                @Override
                public void onRemoteAudioPlaybackVolumeChanged(int cloudVolume) {

                }

                @Override
                public void onLocalAudioStateChanged(LocalAudioStreamState localAudioStreamState, LocalAudioStreamError localAudioStreamError) {

                }
            });
        }

        @Override
        public void onNetworkChanged(int level) {

        }
    };
    /**
     * Most callbacks only log. The ones that change state are the first-frame control setting, the
     * ping label, rotation handling and pod exit.
     */
    IStreamListener iStreamListener = new IStreamListener() {
        @Override
        public void onFirstAudioFrame(String s) {

        }

        @Override
        public void onFirstRemoteVideoFrame(String podId) {
            Log.e(TAG, "onFirstRemoteVideoFrame:   66666--"+authType+"===="+isAuthorizedOperate);
            userService = VePhoneEngine.getInstance().getUserService();
            // Both fields are unboxed here. authType 2 with isAuthorizedOperate 0 disables input
            // for connectUserId, giving view-only access; every other combination enables control.
            if (authType == 2&&isAuthorizedOperate == 0) {
             Log.e(TAG, "onFirstRemoteVideoFrame:  999 "+ mUserId);
             userService.enableControl(connectUserId, false);
            } else {
                Log.e(TAG, "onFirstRemoteVideoFrame:   6666");
                userService.enableControl(connectUserId, true);
            }

        }

        @Override
        public void onStreamStarted() {
            Log.e(TAG, "onStreamStarted:  999 ");
        }

        @Override
        public void onStreamPaused() {
            Log.e(TAG, "onStreamPaused:  999 ");
        }

        @Override
        public void onStreamResumed() {
            Log.e(TAG, "onStreamResumed:  999 ");
        }

        @Override
        public void onStreamStats(StreamStats streamStats) {
            Log.e(TAG, "onStreamStats:  999 ");
        }

        @Override
        public void onLocalStreamStats(LocalStreamStats localStreamStats) {
            Log.e(TAG, "onLocalStreamStats:  999 ");
        }

        @Override
        public void onStreamConnectionStateChanged(int i) {
            Log.e(TAG, "onStreamConnectionStateChanged:  999 ");
        }

        @Override
        public void onStreamReady(int i, StreamType streamType) {

        }

        @Override
        public void onDetectDelay(long ping) {
            Log.e(TAG, "onDetectDelay:  999 ");
            // The ping label is updated on the UI thread with the delay followed by "ms", for
            // example "42ms".
            runOnUiThread(() -> {
                mTvPing.setText(ping + "ms");
            });
        }

        @Override
        public void onRotation(RotationState rotationState) {
            // 0 and 180 request sensor portrait, and 90 and 270 request landscape. Any other value
            // leaves the orientation as it is, but is still stored and passed to the engine.
            mRotation = rotationState.rotation;
            switch (rotationState.rotation) {
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case 90:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 180:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case 270:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    break;
            }

            // 注意： 更变VE-SDK的旋转方向Rotation和横竖屏Orientation。
            VePhoneEngine.getInstance().rotate(Rotation.from(rotationState.rotation).orientation);
            // Runs after mRotation is stored so that changeNavBarUI picks the right-hand bar for
            // 90 and 270.
            changeNavBarUI();
        }


        @Override
        public void onPodExit(int errorCode, String msg) {
            Log.e(TAG, "onPodExit: " + errorCode + "  " + msg);
            // Only the auto-recycle exit closes the activity, with 长时间无操作 (no activity for a long
            // time). Other exit messages are just logged.
            if (msg.equals("ERROR_STREAM_STOPPED_AUTO_RECYCLE")) {
                ToastUtils.showLong("长时间无操作，退出云机");
                finish();
            }
        }

        @Override
        public void onNetworkQuality(int i) {
            Log.e(TAG, "onNetworkQuality:  999 ");
        }
    };

    /**
     * Flips isShowVirtual and relabels the tapped entry. For example, with keys shown it stores
     * false and the entry becomes 显示虚拟键 (show) with icon i17. changeNavBarUI then hides both bars.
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
        Map<String, String> map = new HashMap<>();
        map.put("is_hidden", isShowVirtual ? "1" : "0");
        mMenuAdapter.notifyDataSetChanged();
        changeNavBarUI();
    }

    @Override
    public void onClick(View v) {
        // Both nav bars send the same keys to the cloud device.
        if (v == mBackBtn) {
            VePhoneEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK);
        } else if (v == mHomeBtn) {
            VePhoneEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME);
        } else if (v == mMenuBtn) {
            VePhoneEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH);
        } else if (v == mBackBtnRight) {
            VePhoneEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK);
        } else if (v == mHomeBtnRight) {
            VePhoneEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME);
        } else if (v == mMenuBtnRight) {
            VePhoneEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH);
        }
    }
}
