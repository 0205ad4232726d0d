/*
 * Runs one streamed cloud phone session in this activity and lets the user manage it or switch to
 * another device. onCreate reads the connection data and device details from the launching intent
 * and builds the UI. connectPhone then starts the SDK session inside mFrameLayout, and retries
 * every five seconds while startup throws. SDK state and orientation callbacks are posted to
 * handler and applied on the main thread; the first-frame state reveals the stream, starts an RTT
 * readout and syncs the local clipboard. A side drawer lists the user's other devices; picking one
 * fetches that provider's connection data, ends this session, starts the matching activity and
 * finishes this one.
 */
package io.flutter.plugins.huawei;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ConvertUtils;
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
import com.huawei.cloudphone.api.CloudAppDataListener;
import com.huawei.cloudphone.api.CloudPhoneClipboardListener;
import com.huawei.cloudphone.api.CloudPhoneManager;
import com.huawei.cloudphone.api.CloudPhoneOrientationChangeListener;
import com.huawei.cloudphone.api.CloudPhoneParas;
import com.huawei.cloudphone.api.CloudPhoneStateListener;
import com.huawei.cloudphone.api.ICloudPhone;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.flutter.plugins.ClipboardAdapter;
import io.flutter.plugins.ali.AliCloudPhoneActivity;
import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.baidu.DeviceAdapter;
import io.flutter.plugins.baidu.GgyCloudPhoneActivity;
import io.flutter.plugins.baidu.MenuAdapter;
import io.flutter.plugins.baidu.MenuBean;
import io.flutter.plugins.baidu.RestartCustomPopup;
import io.flutter.plugins.hm.HMCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.util.BitmapUtils;
import io.flutter.plugins.util.Configs;
import io.flutter.plugins.util.ScreenDataManager;
import io.flutter.plugins.view.ProFloatMenuView;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements View.OnClickListener so the bottom and right-hand nav button sets share the one
 * onClick below.
 */
public class HWCloudPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "kkk";
    /**
     * SDK session handle. connectPhone creates it and exitPhone tears it down, but only
     * getDeviceInfo sets it back to null. Methods that use it without a null check
     * (setSelectGradeLevel, sendClipboardText, the first-frame branch) expect a session to exist.
     */
    private ICloudPhone mCloudPhone;
    private FrameLayout mFrameLayout = null;
    private FrameLayout mLoadingLL = null;
    private LinearLayout mDrawerLayout;
    private LinearLayout mLeft;
    private TextView mTvPing;
    private ProFloatMenuView mMenuView;
    private LinearLayout mLLShadow;
    private TextView mTvDeviceName;
    private TextView mTvDeviceId;
    private ImageView mIvDeviceIcon;
    private LinearLayout mLlSelectRes;
    private LinearLayout mNavBar;
    private ImageView mMenuBtn, mHomeBtn, mBackBtn;
    private LinearLayout mNavBarRight;
    private ImageView mMenuBtnRight, mHomeBtnRight, mBackBtnRight;
    private TextView mTvRes;
    private RecyclerView mRecyclerView, mRvMenu;
    private String mName;
    private String mToken;
    private String mId, mIcon;
    private String mUphoneId;
    private String code;
    private ImageView mIvDeviceScreen;
    private String mScreen;
    TextView tvClipboardCount;
    private XPopup.Builder builder;
    /**
     * Media settings handed to the SDK. connectPhone fills in frame type, quality and physical
     * size. setSelectGradeLevel later adds stream size and bitrate to this same map and resends
     * the whole map, so the earlier keys go along every time.
     */
    private HashMap<String, String> mMediaConfig = null;
    /**
     * Message codes for handler. Only CHANGE_ROTA and MSG_STATE_CHANGE are ever sent in this
     * class, and only those two are handled.
     */
    private static final int CHANGE_ROTA = 100;
    private static final int MSG_CONNECT_FAILED = 102;
    private static final int MSG_STATE_CHANGE = 103;
    private static final int MSG_SHOW_TRAIL_PLAY_TIMEOUT = 104;
    private static final int MSG_RECONNECT_FAILED = 105;
    /**
     * Keys of the start parameter map. connectPhone sends all three as the string "0".
     */
    public static final String AVAILABLE_PLAYTIME = "available_playtime";
    public static final String BACKGROUND_TIMEOUT = "background_timeout";
    public static final String TOUCH_TIMEOUT = "touch_timeout";
    /**
     * Static observer that CloudPhoneStateListenerImpl calls directly on the SDK callback's own
     * thread, besides posting the state to handler.
     */
    private static CasListener mCasListener;
    /**
     * Time of the last accepted device-list click. Any click within 1000 ms of it is ignored.
     */
    private long lastClickTime = 0;
    private MenuAdapter mMenuAdapter;
    /**
     * SDK state that getDeviceInfo polls for after exitPhone, before it drops mCloudPhone.
     */
    private final static int STATE_DEINIT = 0x0001;
    /**
     * Stream presets picked by setSelectGradeLevel: level 3 gets 432x768 at 1024000, level 2 gets
     * 576x1024 at 2048000, and any other level gets 720x1280 at 4096000.
     */
    private final int RATE_ORDINARY = 1024000;//码率
    private final int WIDTH_ORDINARY = 432;  //宽
    private final int HEIGHT_ORDINARY = 768;  //高
    private final int RATE_HD = 2048000;//码率
    private final int WIDTH_HD = 576;  //宽
    private final int HEIGHT_HD = 1024;  //高
    private final int RATE_SD = 4096000;//码率
    private final int WIDTH_SD = 720;  //宽
    private final int HEIGHT_SD = 1280;  //高
    private int mOrientation = 0;
    /**
     * Set in onPause and cleared in onResume, so full-screen flags are reapplied only when the
     * activity comes back from the background.
     */
    private boolean mIsActivityBackground = false;
    /**
     * Built during activity construction, so it is tied to the main looper. Both SDK listeners
     * post here, so rotation and state handling touch views on the UI thread whatever thread the
     * SDK calls back on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage => " + msg.what + "     " + msg.arg1);
            // arg1 carries the SDK orientation or state code. Any other what value is logged and
            // ignored.
            switch (msg.what) {
                case CHANGE_ROTA:
                    setRotation(msg.arg1);
                    break;
                case MSG_STATE_CHANGE:
                    processStateChangeMsg(msg.arg1);
                    break;
            }
        }
    };
    /**
     * Time of the last 6400 state notice; a second notice within 3000 ms of it ends the session.
     */
    private long mBackClickTime;
    private List<MenuBean> mMenuBeans = new ArrayList<>();
    /**
     * Maps resolution popup positions to grade levels: position 0 gives 3, position 1 gives 2 and
     * position 2 gives 1, matching the popup labels and the presets in setSelectGradeLevel.
     */
    private int[] quality = new int[]{3, 2, 1};
    /**
     * Drives the once-per-second RTT label after the first frame; it is cancelled in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Clipboard history shown in the dialog, newest first and capped at ten items.
     * getClipboardContent replaces this list with a new instance, so any adapter built earlier
     * keeps the old one.
     */
    private List<String> mTexts = new ArrayList<>();
    private ClipboardAdapter adapter;
    private String initTime;
    /**
     * Keys for the map passed to startCloudPhone. FRAME_TYPE and QUALITY are used in the media
     * config map instead.
     */
    public static final String AES_KEY = "aes_key";
    public static final String AUTH_TS = "auth_ts";
    public static final String FRAME_TYPE = "frame_type";
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String QUALITY = "quality";
    public static final String SESSION_ID = "session_id";
    public static final String TICKET = "ticket";
    public static final String USER_ID = "user_id";
    /**
     * Pending reconnect timer from connectPhone. Non-null means a retry is already scheduled;
     * getDeviceInfo and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    String userId;

    /**
     * setFullScreen runs before super.onCreate, so the window flags are in place before the
     * content view is set. initData must come before initView, because initView shows the intent
     * fields and ends by calling connectPhone with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. LogoutMessage events arrive through onMessageEvent
        // while the activity is alive.
        EventBus.getDefault().register(this);
        // Start timestamp, later paired with the first-frame time as init_time.
        initTime = getCurrentTime();
        setContentView(R.layout.activity_huawei_cloud_phone);
        initData();
        initView();
    }

    /**
     * Connection data read from intent extras. getDeviceInfo writes the same extra names when it
     * relaunches this class, so the names on both sides must stay in sync.
     */
    String cloudPhoneIp;
    String cloudPhonePort;
    String cloudPhoneSessionId;
    String cloudPhoneTicket;
    String cloudPhoneAesKey;
    String cloudPhoneAuthTs;

    /**
     * Any missing extra leaves its field null. mScreen holds the stored preview of the device,
     * either a URL or a base64 image, and initView shows it while the stream loads.
     */
    private void initData() {
        cloudPhoneIp = getIntent().getStringExtra("cloudPhoneIp");
        cloudPhonePort = getIntent().getStringExtra("cloudPhonePort");
        cloudPhoneSessionId = getIntent().getStringExtra("cloudPhoneSessionId");
        cloudPhoneTicket = getIntent().getStringExtra("cloudPhoneTicket");
        cloudPhoneAesKey = getIntent().getStringExtra("cloudPhoneAesKey");
        cloudPhoneAuthTs = getIntent().getStringExtra("cloudPhoneAuthTs");
        userId = getIntent().getStringExtra("userId");
        mName = getIntent().getStringExtra("deviceName");
        mToken = getIntent().getStringExtra("token");
        mId = getIntent().getStringExtra("id");
        mIcon = getIntent().getStringExtra("icon");
        mUphoneId = getIntent().getStringExtra("uphoneId");
        code = getIntent().getStringExtra("code");
        mScreen = ScreenDataManager.getInstance().getScreenData();
    }


    /**
     * Order matters here: create the instance, set the display mode, init, register listeners, set
     * the media config, and only then start. Every failure along the way lands in the catch block,
     * which schedules a retry.
     */
    private void connectPhone() {
        try {
            mCloudPhone = CloudPhoneManager.createCloudPhoneInstance();
            mCloudPhone.setDisplayMode(CloudPhoneParas.DisplayMode.DISPLAY_MODE_FILL);
            mCloudPhone.init(HWCloudPhoneActivity.this, CloudPhoneParas.DevType.DEV_PHONE);
            // The listeners are attached before startCloudPhone, so they are already in place for
            // any callback that startup raises.
            mCloudPhone.registerCloudPhoneStateListener(new CloudPhoneStateListenerImpl());
            mCloudPhone.registerOnOrientationChangeListener(new CloudPhoneOrientationListener());
            // Data sent by the cloud app arrives here and is discarded.
            mCloudPhone.registerCloudAppDataListener(new CloudAppDataListener() {
                @Override
                public void onRecvCloudAppData(byte[] bytes) {

                }
            });
            // The map outlives retries, so a later connectPhone call reuses it, including any
            // stream size and bitrate that setSelectGradeLevel already added.
            if (null == mMediaConfig) {
                mMediaConfig = new HashMap<>();
            }
            isSupportH265();
            // Frame type, quality and the 720x1280 physical size are fixed here. Stream size and
            // bitrate come from setSelectGradeLevel once the first frame is shown.
            mMediaConfig.put(FRAME_TYPE, "h264");
            mMediaConfig.put(QUALITY, "best");
            mMediaConfig.put("physical_width", "720");
            mMediaConfig.put("physical_height", "1280");
            mCloudPhone.setMediaConfig(mMediaConfig);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(IP, cloudPhoneIp);
            map.put(PORT, cloudPhonePort);
            map.put(SESSION_ID, cloudPhoneSessionId);
            map.put(TICKET, cloudPhoneTicket);
            map.put(AES_KEY, cloudPhoneAesKey);
            map.put(AUTH_TS, cloudPhoneAuthTs);
            map.put(BACKGROUND_TIMEOUT, "0");
            map.put(AVAILABLE_PLAYTIME, "0");
            map.put(TOUCH_TIMEOUT, "0");
            map.put(USER_ID, userId);
            // Renders into mFrameLayout, which initView binds before calling connectPhone.
            mCloudPhone.startCloudPhone(this, mFrameLayout, map);
        } catch (Exception e) {
            // Only one retry is pending at a time; a failure while a timer is running schedules
            // nothing new.
            if (countDownTimer != null) {
                return;
            }
            // Retries after 5000 ms. The 1000 ms ticks do nothing.
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Tears down the half-started instance, then clears the field so a new failure
                    // can schedule again, then retries. The cycle repeats every five seconds for
                    // as long as startup keeps throwing.
                    exitPhone();
                    countDownTimer.cancel();
                    countDownTimer = null;
                    connectPhone();
                }
            }.start();
        }
    }

    /**
     * Binds every view, builds the resolution popup and the menu, and wires the menu actions. It
     * then calls resetView for the device header and drawer list, and finally connectPhone.
     */
    private void initView() {
        mFrameLayout = findViewById(R.id.frame_layout);
        mLoadingLL = findViewById(R.id.loading_ll);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mLeft = findViewById(com.lxj.xpopup.R.id.left);
        // The drawer starts shifted one screen width to the left, off screen. The large Z values
        // keep the drawer and its left pane above the stream views.
        mDrawerLayout.setTranslationX(-ScreenUtils.getScreenWidth());
        mDrawerLayout.setZ(10000);
        mLeft.setZ(10000);
        mTvPing = findViewById(R.id.tvPing);
        mMenuView = findViewById(R.id.float_menu);
        mLLShadow = findViewById(R.id.llShadow);
        // Tapping the shade closes the drawer through the float menu view.
        mLLShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuView.closeDrawerLayout();
            }
        });
        // 顶部引导条
        mTvDeviceName = findViewById(R.id.tvDeviceName);
        mTvDeviceId = findViewById(R.id.tvDeviceId);
        mIvDeviceIcon = findViewById(R.id.ivDeviceIcon);
        mLlSelectRes = findViewById(R.id.llSelectRes);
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

        mTvRes = findViewById(R.id.tvRes);

        // The stored grade level defaults to 3. The label shows 3 as 标清, 2 as 高清 and anything else
        // as 超清, matching setSelectGradeLevel.
        int gradeLevel = SPUtils.getInstance().getInt("gradeLevel", 3);
        mTvRes.setText(gradeLevel == 3 ? "标清" : gradeLevel == 2 ? "高清" : "超清");
        // watchView anchors the attach-list popup to the resolution row.
        builder = new XPopup.Builder(this).watchView(mLlSelectRes);

        // The popup position goes through quality, so picking the second entry stores and applies
        // level 2.
        mLlSelectRes.setOnClickListener(view -> builder.asAttachList(new String[]{"标清", "高清", "超清"}, null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        setSelectGradeLevel(quality[position]);
                    }
                })
                .show());

        mRecyclerView = findViewById(R.id.recyclerView);
        mRvMenu = findViewById(R.id.rvMenu);
        mRvMenu.setLayoutManager(new GridLayoutManager(this, 3));

        // Insertion order fixes the indexes that changeClipboardState relies on: index 2 is the
        // clipboard toggle and index 3 is the clipboard history item.
        mMenuBeans.add(new MenuBean("上传", R.drawable.i3, 0, false));
        mMenuBeans.add(new MenuBean("重启", R.drawable.i8, 1, false));

        mMenuBeans.add(new MenuBean("增强剪切板", R.drawable.switch_c, 3, false));
        // The history item starts hidden. changeClipboardState shows it only while the enhanced
        // clipboard preference is on.
        mMenuBeans.add(new MenuBean("剪切板", R.drawable.i9, 4, true));

        //导航栏是否显示
        boolean hidden = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mMenuBeans.add(new MenuBean(hidden ? "隐藏虚拟键" : "显示虚拟键", hidden ? R.drawable.i18 : R.drawable.i17, 2, false));
        mMenuBeans.add(new MenuBean("退出", R.drawable.i5, 6, false));

        // Only visible items go to the adapter. changeClipboardState rebuilds this filtered list
        // whenever visibility changes.
        List<MenuBean> menuBeans = new ArrayList<>();
        for (MenuBean b : mMenuBeans) {
            if (!b.getHide()) {
                menuBeans.add(b);
            }
        }
        mMenuAdapter = new MenuAdapter(menuBeans);
        mRvMenu.setAdapter(mMenuAdapter);

        // Must run after mMenuAdapter is created, because it replaces the adapter's list.
        changeClipboardState();

        mIvDeviceScreen = findViewById(R.id.loading_img);
        // A preview starting with "http" is loaded as a URL. Any other value is decoded from
        // base64 into a bitmap first.
        if (mScreen != null) {
            if (mScreen.startsWith("http")) {
                Glide.with(this).load(mScreen).into(mIvDeviceScreen);
            } else {
                Bitmap bitmap = BitmapUtils.base64ToBitmap(mScreen);
                Glide.with(this).asBitmap().load(bitmap).into(mIvDeviceScreen);
            }
        }

        // Actions are picked by item type rather than position, because positions shift when the
        // history item is hidden or shown.
        mMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                MenuBean menuBean = (MenuBean) adapter.getData().get(position);
                switch (menuBean.getType()) {
                    case 0:
                        // Opens the upload screen with the token, the uphone id, and the cloud
                        // code under the extra name "codes".
                        Bundle bundle = new Bundle();
                        bundle.putString("token", mToken);
                        bundle.putString("uphoneId", mUphoneId);
                        bundle.putString("codes", code);
                        ActivityUtils.startActivity(bundle, CloudStorageActivity.class);

                        break;
                    case 1:
                        // Once confirmed, reset sends the restart request, and the session is then
                        // ended and the activity finished without waiting. reset's callback can
                        // therefore run after finish.
                        new XPopup.Builder(HWCloudPhoneActivity.this)
                                .asCustom(new RestartCustomPopup(HWCloudPhoneActivity.this, new RestartCustomPopup.OnRestartClickListener() {
                                    @Override
                                    public void onRestart() {
                                        reset();
                                        exitPhone();
                                        finish();
                                    }
                                }))
                                .show();
                        break;
                    case 2:
                        changeNavBarStatus(menuBean);
                        break;
                    case 3:
                        // Reads the current state. Only the confirm action flips the preference
                        // and refreshes the menu; cancelling changes nothing.
                        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
                        if (openClipboard) {
                            new XPopup.Builder(HWCloudPhoneActivity.this)
                                    .asConfirm("", "还原剪贴板后，长按内容可直接粘贴到输入框\n", () -> {
                                        SPUtils.getInstance().put("openClipboard", false);
                                        changeClipboardState();
                                    }).setCancelText("取消").setConfirmText("还原")
                                    .show();
                        } else {
                            new XPopup.Builder(HWCloudPhoneActivity.this)
                                    .asConfirm("", "增强后可粘贴内容增加至10个需手动复制\n", () -> {
                                        SPUtils.getInstance().put("openClipboard", true);
                                        changeClipboardState();
                                    }).setCancelText("取消").setConfirmText("增强")
                                    .show();
                        }
                        Map<String, String> attribute = new HashMap<>();
                        attribute.put("is_enabled", openClipboard ? "0" : "1");
                        break;
                    case 4:
                        // getClipboardContent must run first: it replaces mTexts, and the dialog's
                        // adapter is bound to whatever instance mTexts holds at that moment.
                        getClipboardContent();
                        showClipboardDialog();
                        break;
                    case 6:
                        Map<String, String> attributeFinish = new HashMap<>();
                        attributeFinish.put("cloud_phone_type", mTvDeviceName.getText().toString());
                        attributeFinish.put("cloud_phone_type_id", mTvDeviceId.getText().toString());
                        // Ends the session before finishing; onDestroy calls exitPhone again.
                        exitPhone();
                        finish();
                        break;
                    case 7:
                        boolean stayOnStandby = SPUtils.getInstance().getBoolean("stayOnStandby", false);
                        SPUtils.getInstance().put("stayOnStandby", !stayOnStandby);
                        mMenuBeans.get(mMenuBeans.size() - 2).setIcon(stayOnStandby ? R.drawable.switch_c : R.drawable.switch_o);
                        mMenuAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        resetView();
        connectPhone();
    }

    /**
     * Each nav button, in both the bottom and right copies, sends a full press (down, then up)
     * through the activity's own key dispatch. The buttons map to back, home and recent apps.
     */
    @Override
    public void onClick(View v) {
        if (v == mBackBtn || v == mBackBtnRight) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (v == mHomeBtn || v == mHomeBtnRight) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        } else if (v == mMenuBtn || v == mMenuBtnRight) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APP_SWITCH));
        }
    }

    /**
     * Flips the preference along with the item's title and icon, refreshes the menu, then redraws
     * the bars for currentRotation. If no orientation has arrived yet, currentRotation is still -1
     * and no bar shows.
     */
    private void changeNavBarStatus(MenuBean menuBean) {
        boolean hidden = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        if (hidden) {
            SPUtils.getInstance().put("isShowVirtual", false);
            menuBean.setTitle("显示虚拟键");
            menuBean.setIcon(R.drawable.i17);
        } else {
            SPUtils.getInstance().put("isShowVirtual", true);
            menuBean.setTitle("隐藏虚拟键");
            menuBean.setIcon(R.drawable.i18);
        }
        Map<String, String> attribute = new HashMap<>();
        attribute.put("is_hidden", hidden ? "1" : "0");
        mMenuAdapter.notifyDataSetChanged();
        changeNavBarUI(currentRotation);
    }

    /**
     * Both bars are hidden first. When the preference is on, rotation 8 shows the right bar and
     * rotation 0 shows the bottom bar; any other value, such as 16, 24, 1, 2, 3 or -1, leaves both
     * hidden.
     */
    private void changeNavBarUI(int rotation) {
        boolean hidden = SPUtils.getInstance().getBoolean("isShowVirtual", true);
        mNavBarRight.setVisibility(View.GONE);
        mNavBar.setVisibility(View.GONE);
        if (hidden) {
            if (rotation == 8) {
                mNavBarRight.setVisibility(View.VISIBLE);
            } else if (rotation == 0) {
                mNavBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the drawer header from the intent fields, then requests the device list for the
     * drawer.
     */
    private void resetView() {
        mTvDeviceName.setText(mName);
        mTvDeviceId.setText("ID：" + mId);
        Glide.with(this).load(mIcon).into(mIvDeviceIcon);
        getAllDevices();
    }

    /**
     * Saves the level, then resends the full media config. It needs mMediaConfig and mCloudPhone
     * to exist, so it runs from the popup or on the first frame. For example, level 2 puts "576",
     * "1024" and "2048000".
     */
    private void setSelectGradeLevel(int gradeLevel) {
        SPUtils.getInstance().put("gradeLevel", gradeLevel);
        int w = WIDTH_ORDINARY;
        int h = HEIGHT_ORDINARY;
        int r = RATE_ORDINARY;
        if (gradeLevel == 3) {
            mTvRes.setText("标清");
            w = WIDTH_ORDINARY;  //宽
            h = HEIGHT_ORDINARY;  //高
            r = RATE_ORDINARY;//码率
        } else if (gradeLevel == 2) {
            mTvRes.setText("高清");
            w = WIDTH_HD;  //宽
            h = HEIGHT_HD;  //高
            r = RATE_HD;//码率
        } else {
            mTvRes.setText("超清");
            w = WIDTH_SD;  //宽
            h = HEIGHT_SD;  //高
            r = RATE_SD;//码率
        }
        mMediaConfig.put("stream_width", String.valueOf(w));
        mMediaConfig.put("stream_height", String.valueOf(h));
        mMediaConfig.put("bitrate", String.valueOf(r));
        mCloudPhone.setMediaConfig(mMediaConfig);
    }

    /**
     * Loads the user's devices with nameSort 2. A 401 asks the Flutter side, over the logout
     * method channel, to log out and closes this screen. Any other non-200 code leaves the drawer
     * list empty without a message.
     */
    private void getAllDevices() {
        RequestParams params = new RequestParams(Config.HOST + "userProduct/list");
        params.addHeader("Authorization", mToken);
        params.addParameter("nameSort", 2);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    if (object.getInt("code") != 200) {
                        return;
                    }
                    // Parses "data" into devices, then removes the current one (code equal to mId)
                    // so the drawer offers only other devices. The break stops the loop right
                    // after the removal, so it never keeps iterating the changed list.
                    List<Device> deviceList = GsonUtils.fromJson(object.getString("data"), new TypeToken<List<Device>>() {
                    }.getType());
                    for (Device device : deviceList) {
                        if (device.getCode().equals(mId)) {
                            deviceList.remove(device);
                            break;
                        }
                    }
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(HWCloudPhoneActivity.this));
                    DeviceAdapter mAdapter = new DeviceAdapter(deviceList);
                    mRecyclerView.setAdapter(mAdapter);
                    // Clicks within 1000 ms of the last accepted one are dropped, so a double tap
                    // cannot launch twice.
                    mAdapter.setOnItemClickListener((adapter, view, position) -> {
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = curTime;
                        Device device = deviceList.get(position);
                        Log.e(TAG, "来吧宝贝" + device.getAuthType());
                        // For "baiduyun" and "ggyun", a shared-token config flag is fetched first.
                        // A "baiduyun" device with authType 1 is refused when the flag is "0";
                        // otherwise the flag is passed to getDeviceInfo.
                        if (device.getSupplierCode().equals("baiduyun") || device.getSupplierCode().equals("ggyun")) {
                            getConfig(new CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        Log.e(TAG, result);
                                        JSONObject object = new JSONObject(result);
                                        if (object.getInt("code") == 401) {
                                            MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                                            finish();
                                            return;
                                        }
                                        if (object.getInt("code") != 200) {
                                            ToastUtils.showLong(object.getString("msg"));
                                            return;
                                        }
                                        JSONObject data = object.getJSONObject("data");
                                        String connect_token_shared_v2 = data.getString("connect_token_shared_v2");
                                        if (device.getAuthType() == 1 && connect_token_shared_v2.equals("0") && device.getSupplierCode().equals("baiduyun")) {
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
                            // For every other provider, a "huaweiyun" device with authType 1 is
                            // refused with a centered toast, and the rest connect with an empty
                            // flag.
                            if (device.getAuthType() == 1 && device.getSupplierCode().equals("huaweiyun")) {
                                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                                ToastUtils.showLong("当前设备已授权");
                                return;
                            }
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
     * Requests the single "connect_token_shared_v2" config value and returns the request's
     * Cancelable. The result goes to the caller's callback.
     */
    private Cancelable getConfig(CommonCallback<String> callback) {
        RequestParams params = new RequestParams(Config.HOST + "public/get/config");
        params.addHeader("Authorization", mToken);
        params.addQueryStringParameter("key", "connect_token_shared_v2");
        return x.http().get(params, callback);

    }

    /**
     * Returns at once if the chosen device is the one already on screen, that is, its cloudId
     * equals code. Otherwise it closes the drawer and picks the endpoint by alias supplier code.
     * Any unrecognised code, "zijieyun" included, uses "phone/zjy/connect".
     */
    private void getDeviceInfo(Device device, String connect_token_shared_v2) {
        if (device.getCloudId().equals(code)) {
            return;
        }
        if (mMenuView.isDrawerLayoutIsOpen()) {
            mMenuView.closeDrawerLayout();
        }
        String type = device.getAliasSupplierCode();
        RequestParams params = new RequestParams((Config.HOST +
                (type.equals("baiduyun") ? "phone/connect/phone/yhPullStream" :
                        type.equals("haimayun") ? "phone/hmy/connect" :
                                type.equals("huaweiyun") ? "phone/hwy/connect" :
                                        type.equals("zijieyunweihon") ? "phone/zjy/connectWH" :
                                                type.equals("ggyun") ? "phone/connect/phone/GgyV2" :
                                                        type.equals("aliyun") ? "phone/connect/alyPhoneBatch" :
                                                                "phone/zjy/connect")));
        params.addHeader("Authorization", mToken);
        params.addHeader("platform", "android");
        params.addHeader("devicesId", Configs.ANDROID_ID);
        // The "aliyun" path posts a JSON body holding a one-element upIds list and returns early.
        // Every other provider uses the GET request further down.
        if (type.equals("aliyun")) {
            List<String> list = new ArrayList<>();
            list.add(device.getId());
            params.addBodyParameter("upIds", list);
            params.setAsJsonContent(true);
            x.http().post(params, new Callback.CacheCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Cancels any pending connectPhone retry, so it cannot restart this
                        // session while the next screen launches.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 401) {
                            MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                            finish();
                            return;
                        }
                        if (object.getInt("code") != 200) {
                            ToastUtils.showLong(object.getString("msg"));
                            return;
                        }
                        // Only the first entry of the data array is used, matching the single id
                        // that was sent.
                        JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);
                        String upId = jsonObject.getString("upId");
                        String cmNo = jsonObject.getString("cmNo");
                        String connectToken = jsonObject.getString("connectToken");
                        Bundle bundle = new Bundle();
                        bundle.putString("id", cmNo);
                        bundle.putString("uuid", "wyClient");
                        bundle.putString("ticket", connectToken);
                        bundle.putBoolean("rtc", true);
                        bundle.putBoolean("vdagent", true);
                        bundle.putBoolean("perf_stat", true);
                        bundle.putBoolean("enable_screen_orientation_change", true);//使能屏幕旋转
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
                        // Starts the next screen and finishes this one. Here the session is ended
                        // only by onDestroy.
                        ActivityUtils.startActivity(bundle, AliCloudPhoneActivity.class);

                        finish();
                    } catch (Exception e) {
                        Log.e("YYY", e.getMessage());
                    }
                }

                @Override
                public boolean onCache(String result) {
                    // Returning false means cached data is not accepted as the result.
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
        // cloudId and type go as query parameters. "baiduyun" also gets idleTime in seconds: 86400
        // when stayOnStandby is on, otherwise 300.
        params.addQueryStringParameter("cloudId", device.getCloudId());
        if (type.equals("baiduyun")) {
            params.addParameter("idleTime", SPUtils.getInstance().getBoolean("stayOnStandby", false) ? 60 * 60 * 24 : 60 * 5);
        }
        params.addQueryStringParameter("type", "cph_app_server");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
                        finish();
                        return;
                    }
                    if (object.getInt("code") != 200) {
                        ToastUtils.showLong(object.getString("msg"));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // Ends the current session, then the main thread waits in 30 ms steps until
                    // the SDK reports STATE_DEINIT, and only then drops the reference.
                    if (mCloudPhone != null) {
                        exitPhone();
                        while (mCloudPhone.getState() != STATE_DEINIT) {
                            SystemClock.sleep(30);
                        }
                        mCloudPhone = null;
                    }
                    // For "haimayun", accessKeyId and apiToken are decrypted, then cut at their
                    // first non-alphanumeric character; accessKey is passed on unchanged.
                    if (type.equals("haimayun")) {
                        String accessKeyId = object.getJSONObject("data").getString("accessKeyId");
                        String apiToken = object.getJSONObject("data").getString("apiToken");
                        String accessKey = object.getJSONObject("data").getString("accessKey");
                        accessKeyId = decodeAES(accessKeyId);
                        apiToken = decodeAES(apiToken);
                        accessKeyId = replaceLM(accessKeyId);
                        apiToken = replaceLM(apiToken);
                        bundle.putString("accessKeyId", accessKeyId);
                        bundle.putString("apiToken", apiToken);
                        bundle.putString("accessKey", accessKey);
                    }
                    // For "ggyun" and "baiduyun", the whole data object is passed on as a JSON
                    // string. grantControl defaults to "CONTROL" and isAuthorizedOperate to 0 when
                    // the field is absent.
                    if (type.equals("ggyun") || type.equals("baiduyun")) {
                        String data = JsonUtils.getString(object, "data");
                        JSONObject dataObject = object.getJSONObject("data");
                        String grantControl = dataObject.has("grantControl") ? JsonUtils.getString(dataObject, "grantControl") : "CONTROL";
                        int isAuthorizedOperate = dataObject.has("isAuthorizedOperate") ? JsonUtils.getInt(dataObject, "isAuthorizedOperate") : 0;
                        bundle.putString("deviceInfo", data);
                        bundle.putString("grantControl", grantControl);
                        bundle.putInt("isAuthorizedOperate", isAuthorizedOperate);
                    }
                    // Both zijie codes share these fields; isWhZjPhone is true only for
                    // "zijieyunweihon".
                    if (type.equals("zijieyun") || type.equals("zijieyunweihon")) {
                        String accessKeyId = object.getJSONObject("data").getString("accessKeyId");
                        String accessKeySecret = object.getJSONObject("data").getString("accessKeySecret");
                        String token = object.getJSONObject("data").getString("token");
                        String productId = object.getJSONObject("data").getString("productId");
                        bundle.putString("connectUserId", object.getJSONObject("data").getString("connectUserId"));
                        bundle.putString("productId", productId);
                        bundle.putString("accessKey", accessKeyId);
                        bundle.putString("secretAccessKey", accessKeySecret);
                        bundle.putString("zj_token", token);
                        bundle.putString("userId", device.getUserId() + "");
                        bundle.putBoolean("isWhZjPhone", type.equals("zijieyunweihon"));
                    }
                    // Stored under the extra names that initData reads, because this provider
                    // relaunches this same class.
                    if (type.equals("huaweiyun")) {
                        String ip = object.getJSONObject("data").getString("ip");
                        String port = object.getJSONObject("data").getString("port");
                        String session_id = object.getJSONObject("data").getString("session_id");
                        String ticket = object.getJSONObject("data").getString("ticket");
                        String aes_key = object.getJSONObject("data").getString("aes_key");
                        String auth_ts = object.getJSONObject("data").getString("auth_ts");
                        bundle.putString("cloudPhoneIp", ip);
                        bundle.putString("cloudPhonePort", port);
                        bundle.putString("cloudPhoneSessionId", session_id);
                        bundle.putString("cloudPhoneTicket", ticket);
                        bundle.putString("cloudPhoneAesKey", aes_key);
                        bundle.putString("cloudPhoneAuthTs", auth_ts);
                        bundle.putString("userId", device.getUserId() + "");
                    }

                    // Common extras for every target. "id" carries the device code, which the next
                    // screen shows and the drawer filter compares against.
                    bundle.putString("icon", device.getIcon());
                    bundle.putString("deviceName", device.getName());
                    bundle.putString("id", device.getCode());
                    bundle.putString("code", device.getCloudId());
                    bundle.putString("supplierCode", device.getSupplierCode());
                    bundle.putString("uphoneId", device.getId());
                    bundle.putString("token", mToken);
                    bundle.putInt("authType", (int) device.getAuthType());
                    bundle.putInt("isAuthorizedOperate", device.getIsAuthorizedOperate());
                    Log.e(TAG, "弟弟哈哈--: " + device.getAuthType());
                    // Clears the stored preview before the next screen reads it in initData.
                    ScreenDataManager.getInstance().setScreenData("");
                    // The target activity is chosen as follows: "haimayun" opens
                    // HMCloudPhoneActivity, either zijie code opens ZjCloudPhoneActivity,
                    // "huaweiyun" opens this class, and everything else opens
                    // GgyCloudPhoneActivity.
                    ActivityUtils.startActivity(bundle, type.equals("haimayun") ? HMCloudPhoneActivity.class :
                            type.equals("zijieyun") || type.equals("zijieyunweihon") ? ZjCloudPhoneActivity.class
                            : type.equals("huaweiyun") ? HWCloudPhoneActivity.class :
                            type.equals("ggyun") ? GgyCloudPhoneActivity.class :
                                    GgyCloudPhoneActivity.class);

                    finish();
                } catch (Exception e) {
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
     * Returns the leading run of ASCII letters and digits. For example, "abc1" followed by control
     * bytes is cut at index 4 and comes back as "abc1". A string with no other character comes
     * back whole, and an empty string comes back empty.
     */
    public String replaceLM(String str) {
        int value = str.length();
        for (int i = 0; i < str.length(); i++) {
            if (!isAlphanumeric(String.valueOf(str.charAt(i)))) {
                value = i;
                break;
            }
        }
        return str.substring(0, value);

    }

    /**
     * True only for a non-empty string made up entirely of ASCII letters and digits. The pattern
     * is compiled on every call, and replaceLM calls it once per character.
     */
    public boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        if (!pattern.matcher(str).matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Base64-decodes the input (DEFAULT flags), then decrypts it with AES-CBC using the key and IV
     * strings' bytes in the platform charset. NoPadding requires the decoded length to be a
     * multiple of 16, and any filler at the end stays in the output for replaceLM to trim. Any
     * exception is logged and turns into an empty string.
     */
    public String decodeAES(String base64Encrypted) {
        try {
            // 秘钥和iv，通常这两个参数是固定的
            String key = "YOUR_AES_KEY_16B";
            String iv = "YOUR_AES_IV_16B_";
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            //以AES算法，CBC加密方式，NoPadding填充方式获取加密实例
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            //使用解密模式初始化 cipher
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            // 解密
            byte[] decryptedBytes = cipher.doFinal(android.util.Base64.decode(base64Encrypted, android.util.Base64.DEFAULT));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Index 3, the history item, is hidden unless the preference is on. Index 2 gets the switch
     * icon and title for the current state. For example, with the preference off, history is
     * hidden and the toggle reads "增强剪切板". The adapter then gets a freshly filtered list.
     */
    private void changeClipboardState() {
        boolean openClipboard = SPUtils.getInstance().getBoolean("openClipboard", false);
        mMenuBeans.get(3).setHide(!openClipboard);
        mMenuBeans.get(2).setIcon(openClipboard ? R.drawable.switch_o : R.drawable.switch_c);
        mMenuBeans.get(2).setTitle(openClipboard ? "还原剪切板" : "增强剪切板");
        List<MenuBean> menuBeans = new ArrayList<>();
        for (MenuBean b : mMenuBeans) {
            if (!b.getHide()) {
                menuBeans.add(b);
            }
        }
        mMenuAdapter.setList(menuBeans);
    }

    /**
     * The counter reads "10/" followed by the item count. The dialog closes only through the close
     * icon, because back and outside touches are disabled. A copy tap sends that item to the cloud
     * phone, and a delete passes its index on as a string.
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
        // The adapter shares mTexts itself, so deleteClipboardItem and the clean action change the
        // adapter's data in place before notifying it.
        adapter = new ClipboardAdapter(mTexts);
        rvClipboard.setAdapter(adapter);
        adapter.setCopyOnListener(text -> sendClipboardText(text));
        adapter.setOnDeleteListener(index -> deleteClipboardItem(index + ""));
        ivClipboardClose.setOnClickListener(view1 -> {
            dialog.cancel();
        });
        // Asks for confirmation, then clears the history, the local system clipboard and the
        // stored preference, and refreshes the shared adapter.
        btnClipboardClean.setOnClickListener(view1 -> {
            new XPopup.Builder(HWCloudPhoneActivity.this)
                    .asConfirm("", "将会删除所有剪贴板内容\n确认清空？",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    mTexts.clear();
                                    ClipboardUtils.clear();
                                    SPUtils.getInstance().put("clipboard", "");
                                    tvClipboardCount.setText("10/0");
                                    adapter.notifyDataSetChanged();
                                }
                            }).setConfirmText("确认").setCancelText("取消")
                    .show();
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Index 0 is the newest entry, the one getClipboardContent takes from the system clipboard.
     * Deleting it also empties the system clipboard, so the next read does not add it back. For
     * example, deleting index 0 from c, a, b empties the clipboard and stores the entries for a
     * and b, joined by a comma.
     */
    private void deleteClipboardItem(String position) {
        int i = Integer.parseInt(position);
        String newItem = "";
        if (i == 0) {
            ClipboardUtils.copyText("");
        }
        mTexts.remove(i);
        // When the last item goes, the stored value and the system clipboard are both emptied.
        if (mTexts.size() == 0) {
            SPUtils.getInstance().put("clipboard", "");
            ClipboardUtils.copyText("");
        } else {
            for (int p = 0; p < mTexts.size(); p++) {
                if (p == mTexts.size() - 1) {
                    newItem += ClipboardAdapter.clipboardEntry(mTexts.get(p));
                } else {
                    newItem += ClipboardAdapter.clipboardEntry(mTexts.get(p)) + ",";
                }
            }
            SPUtils.getInstance().put("clipboard", newItem);
        }
        tvClipboardCount.setText("10/" + mTexts.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the text's bytes to the cloud phone's clipboard, then registers a listener that toasts
     * when that clipboard changes. A listener is registered on every call, and mCloudPhone must be
     * set.
     */
    private void sendClipboardText(String text) {
        Log.e(TAG, "====copy start=" + text);
        mCloudPhone.sendClipboardData(ConvertUtils.string2Bytes("" + text));
        Log.e(TAG, "====copy end=" + text);
        mCloudPhone.registerClipboardListener(new CloudPhoneClipboardListener() {
            @Override
            public void onClipboardChange(byte[] bytes) {
                ToastUtils.showShort("复制成功，去粘贴～");
            }
        });
    }

    /**
     * Merges the local clipboard into the stored history and reloads mTexts from it. The history
     * is stored as ClipboardAdapter.clipboardEntry values joined by commas and read back with
     * clipboardText.
     */
    private void getClipboardContent() {
        String clipboardCache = SPUtils.getInstance().getString("clipboard");
        String content = ClipboardUtils.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            // Wrapping both sides in commas matches whole entries only. For stored entries ab and
            // c and a clipboard entry a, ",ab,c," has no ",a,", so a is prepended.
            if (!("," + clipboardCache + ",").contains("," + ClipboardAdapter.clipboardEntry(content) + ",")) {
                clipboardCache = ClipboardAdapter.clipboardEntry(content) + "," + clipboardCache;
            }
        }
        // With nothing stored and an empty clipboard, it returns early and mTexts keeps its
        // previous list.
        if (TextUtils.isEmpty(clipboardCache)) {
            return;
        }
        // split drops trailing empty strings. So when the cache was empty, the new value "e,"
        // yields a single item.
        String[] split = clipboardCache.split(",");
        mTexts = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            mTexts.add(ClipboardAdapter.clipboardText(split[i]));
        }
        // Keeps the ten newest items; subList is a view of the freshly built list.
        if (mTexts.size() > 10) {
            mTexts = mTexts.subList(0, 10);
        }
        // Writes back the trimmed list so the stored history never holds more than ten entries.
        String newItem = "";
        for (int p = 0; p < mTexts.size(); p++) {
            if (p == mTexts.size() - 1) {
                newItem += ClipboardAdapter.clipboardEntry(mTexts.get(p));
            } else {
                newItem += ClipboardAdapter.clipboardEntry(mTexts.get(p)) + ",";
            }
        }
        SPUtils.getInstance().put("clipboard", newItem);
    }

    /**
     * Pushes the local clipboard text to the cloud phone when a session exists, then records it in
     * the history. It runs on the first frame, after a reconnect and after a foreground switch.
     */
    void copyClipboardContent() {
        String content = ClipboardUtils.getText().toString().trim();
        Log.e("copyClipboardContent", content);
        if (!TextUtils.isEmpty(content)) {
            if (mCloudPhone != null) {
                sendClipboardText(content);
            }
        }
        getClipboardContent();
    }

    /**
     * Requests a restart of mUphoneId. Any response other than 401 shows a success toast whatever
     * its code and finishes. A network error ends the session and finishes, and a body that is not
     * valid JSON is rethrown unchecked.
     */
    private void reset() {
        RequestParams params = new RequestParams(Config.HOST + "phone/restart/" + mUphoneId);
        params.addHeader("Authorization", mToken);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 401) {
                        MainActivity.Companion.getLogoutMethodChannel().invokeMethod("logout", result);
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
                exitPhone();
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
     * Returns true when any decoder in the full codec list accepts HEVC at 1920x1080.
     */
    public static boolean isSupportH265() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        return mediaCodecList.findDecoderForFormat(
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, /*width*/1920, /*height*/1080)) != null;
    }

    /**
     * Reapplies full-screen only after onPause has run, because the system may have reset the
     * window flags while the activity was in the background.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        if (mIsActivityBackground) {
            setFullScreen();
        }
        mIsActivityBackground = false;
        super.onResume();
    }

    /**
     * Adds immersive-sticky, hide-navigation and layout flags to the decor's existing flags. From
     * API 28 it allows drawing into short-edge cutouts; older devices go through
     * CasAdaptPhoneUtils instead. The attributes are applied last, so the cutout and visibility
     * changes land together.
     */
    private void setFullScreen() {
        final Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int flag = window.getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(flag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            CasAdaptPhoneUtils.getInstance().adaptPhoneNotch(this, layoutParams);
        }
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;

        window.setAttributes(layoutParams);
    }


    /**
     * Handles SDK state codes on the main thread. Some codes end the session and close the screen,
     * some only log, and 6400 needs a second notice to exit. Whether a case ends in return or
     * break makes no difference, because nothing follows the switch.
     */
    private void processStateChangeMsg(int state) {
        Log.e(TAG, "processStateChangeMsg => " + state);
        switch (state) {
            case 2048://画面已显示
                mLoadingLL.setVisibility(View.GONE);
                mFrameLayout.setVisibility(View.VISIBLE);
                mMenuView.setVisibility(View.VISIBLE);
                mMenuView.setDrawerLayout(mDrawerLayout);
                // The timer thread reads the RTT every 1000 ms starting with the first frame, and
                // posts the text to the UI thread. The label shows "0ms" once mCloudPhone is null.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvPing.setText(mCloudPhone != null ? mCloudPhone.getRtt() + "ms" : "0ms");
                            }
                        });
                    }
                }, 0, 1000);
                // Applies the saved stream preset now that the session is live, defaulting to
                // level 3.
                setSelectGradeLevel(SPUtils.getInstance().getInt("gradeLevel", 3));
                uploadUmeng(getCurrentTime());
                // The toast listener is registered before copyClipboardContent pushes the local
                // clipboard, so that first push is already covered.
                mCloudPhone.registerClipboardListener(new CloudPhoneClipboardListener() {
                    @Override
                    public void onClipboardChange(byte[] bytes) {
                        ToastUtils.showShort("复制成功，去粘贴～");
                    }
                });
                copyClipboardContent();
                break;
            case 2308:
            case 4353:
                Log.e(TAG, "启动失败");
                break;
            case 769://连接服务器失败
                Log.e(TAG, "连接服务器失败，请稍后重试");
                exitPhone();
                finish();
                return;
            case 770: //云机被其他用户连接
                Log.e(TAG, "连接被占用，请稍后重试");
                ToastUtils.showLong("连接被占用，请稍后重试");
                return;
            case 2560: //重连失败
                Log.e(TAG, "与服务器连接断开，请重新进入");
                ToastUtils.showLong("重连失败!");
                exitPhone();
                finish();
                return;
            case 65535: //与服务器连接断开
                Log.e(TAG, "与服务器连接断开，请重新进入");
                ToastUtils.showLong("与服务器连接断开，请重新进入");
                exitPhone();
                finish();
                return;
            case 1537:
            case 1538:
            case 1539:
            case 1540:
            case 1541:
            case 1542: {//认证失败
                Log.e(TAG, "认证失败");
                ToastUtils.showLong("认证失败");
                exitPhone();
                finish();
                return;
            }
            case 1543://登录信息失效
                Log.e(TAG, "登录信息失效，请重新登录");
                ToastUtils.showLong("星河云机登录信息失效，请重新登录");
                exitPhone();
                finish();
                return;
            case 3584://试玩时长达到limit
                Log.e(TAG, "试玩时间已到");
                ToastUtils.showLong("试玩时间已到");
                exitPhone();
                finish();
                return;
            case 3840:
                Log.e(TAG, "由于您长时间未操作游戏，服务断开");
                break;
            case 4096:
                exitPhone();
                finish();
                return;
            case 6400://通知切到后台click home
                Log.e(TAG, "CAS_BACK_HOME");
                // The first notice opens a 3000 ms window; a second notice inside that window ends
                // the session.
                if ((System.currentTimeMillis() - mBackClickTime) > 3000) {
                    mBackClickTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                } else {
                    exitPhone();
                    finish();
                }
                break;
            case 3072://通知重连成功
                Log.e(TAG, "CAS_RECONNECT_SUCCESS");
                copyClipboardContent();
                break;
            case 5120://通知cloudapp前后台切换成功
                Log.e(TAG, "processStateChangeMsg => CAS_SWITCH_FOREGROUND_SUCCESS");
                copyClipboardContent();
                break;
            default:
                Log.e(TAG, "processStateChangeMsg => defaultdefaultdefaultdefault");
                break;
        }
    }

    private void uploadUmeng(String init_end_time) {
        Map<String, String> map = new HashMap<>();
        map.put("event_id", "page");
        map.put("event_time", getCurrentTime());
        map.put("page_name", "device");
        map.put("type", "page");
        map.put("init_time", initTime);
        map.put("init_end_time", init_end_time);

    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" using the default locale and time zone.
     */
    private String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }


    @Override
    public void onPause() {
        super.onPause();
        mIsActivityBackground = true;
    }


    /**
     * Values above 24, and repeats of currentRotation, are ignored. 0 maps to portrait, 8 and 1 to
     * sensor landscape, 16 and 2 to reverse portrait, and 24 and 3 to reverse landscape; anything
     * else, negatives included, maps to portrait. The value is then recorded and the nav bars
     * redrawn; for example, 8 shows the right bar when the preference is on.
     */
    public void setRotation(int rotation) {
        if (rotation > 24 || currentRotation == rotation) {
            return;
        }
        switch (rotation) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 8:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 16:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 24:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }

        currentRotation = rotation;
        changeNavBarUI(rotation);
    }

    /**
     * Hands each orientation change to handler, so setRotation runs on the main thread.
     */
    class CloudPhoneOrientationListener implements CloudPhoneOrientationChangeListener {
        @Override
        public void onOrientationChange(int orientation) {
            Message message = new Message();
            message.what = CHANGE_ROTA;
            message.arg1 = orientation;
            handler.sendMessage(message);
        }
    }

    /**
     * Posts the state code and message to handler. It also calls mCasListener synchronously, if
     * one is set.
     */
    class CloudPhoneStateListenerImpl implements CloudPhoneStateListener {
        @Override
        public void onNotify(int state, String msg) {
            Message message = new Message();
            message.what = MSG_STATE_CHANGE;
            message.arg1 = state;
            message.obj = msg;
            handler.sendMessage(message);
            if (mCasListener != null) {
                mCasListener.onStateChange(state, msg);
            }
        }
    }

    /**
     * On logout, finishes every tracked activity except MainActivity and instances of this class.
     * The loop stops before the last list entry, so that one is kept too. It then ends this
     * session and finishes itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage message) {
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (int i = 0; i < activityList.size() - 1; i++) {
            Activity activity = activityList.get(i);
            if (activity instanceof MainActivity || activity instanceof HWCloudPhoneActivity) {
                continue;
            }
            ActivityUtils.finishActivity(activity);
        }
        exitPhone();
        finish();
    }


    /**
     * Stays -1 until the first orientation callback, so setRotation(0) is not skipped as a repeat,
     * and neither nav bar shows before then.
     */
    private int currentRotation = -1;

    /**
     * Ends the session, stops the RTT timer and any pending retry, and unregisters from EventBus
     * to pair with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        exitPhone();
        if (timer != null) {
            timer.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);

        Log.e(TAG, "super.onDestroy");
        super.onDestroy();
    }

    /**
     * Exits and deinitialises but keeps the reference, so repeated calls (for example, finish
     * followed by onDestroy) reach the SDK again. getDeviceInfo waits for the state to reach
     * STATE_DEINIT after calling this.
     */
    public void exitPhone() {
        if (mCloudPhone != null) {
            mCloudPhone.exitCloudPhone();
            mCloudPhone.deinit();
        }
    }
}
