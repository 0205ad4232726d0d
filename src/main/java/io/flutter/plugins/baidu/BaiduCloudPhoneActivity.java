/*
 * Opens a full-screen, always-on session window for one remote device. onCreate sets up the
 * window, inflates the layout and registers on the EventBus. It then copies the device and session
 * values from the launching intent into fields, along with screen data from the shared
 * ScreenDataManager and a HardwareManager tied to this activity. A LogoutMessage posted anywhere
 * on the bus closes the screen, and the bus registration is released in onDestroy.
 */
package io.flutter.plugins.baidu;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.htyun.yunsj.R;
import com.lxj.xpopup.core.BasePopupView;

import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.util.ClickUtil;
import io.flutter.plugins.util.CommonHandler;
import io.flutter.plugins.util.ScreenDataManager;
import io.flutter.plugins.view.ProFloatMenuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaiduCloudPhoneActivity extends AppCompatActivity {
    private static final String TAG = "kkkbaidu";
    BasePopupView basePopupView;
    private RecyclerView mRecyclerView;
    private long mBackClickTime;
    private CommonHandler mHandler;
    private ImageView mBackBtn;
    private ImageView mMenuBtn;
    private ImageView mHomeBtn;
    private ImageView mBackBtnRight;
    private ImageView mMenuBtnRight;
    private ImageView mHomeBtnRight;
    private ProFloatMenuView mMenuView;
    private LinearLayout mLeft;
    private LinearLayout mNavBar;
    private LinearLayout mNavBarRight;
    private TextView mTvPing;
    private LinearLayout mDrawerLayout;
    private FrameLayout mVideoContainer;
    private FrameLayout mLoadingLL;
    private TextView mLoadingText;
    private ImageView mIvDeviceScreen;
    private String mDeviceInfo;
    private String mIcon;
    private String mName;
    private String mScreen;
    private String mId;
    private String code;
    private String grantControl;
    private int isAuthorizedOperate;
    private String mToken;
    private String mUphoneId;
    private long lastClickTime = 0;
    /**
     * Static, so the value is shared by every instance of this activity instead of starting fresh
     * with each one.
     */
    private static long sLastClickTime = 0;
    private static long TWICE_INTERVAL = 1000;
    private HardwareManager mHardwareManager;


    private static final int MSG_REFRESH_LIST = 1;

    private static final int MSG_SHOW_NODATA = 3;

    private static final int MSG_SHOW_EMPTY_DATA = 4;

    private static final int MSG_UPDATE_GPS = 5;

    private static final int MSG_PLAY_SUCCESS = 6;


    private int mCountDown = 20 * 1000;
    private CountDownTimer countDownTimer;
    private int mCountDownCount = 0;
    private boolean isPause = false;
    private boolean isOpenUploadCloudStorageActivity = false;

    private boolean isStopGame = false;
    private boolean haveload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared ClickUtil flag as the first step of creation, before the window or
        // layout exist.
        ClickUtil.isClickCloudPhone = true;
        // Window features must be requested before setContentView; requesting one after content is
        // added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the window wake the screen and show over the lock screen, hides the status bar and
        // keeps the display on while the window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Applies the immersive flags to the decor view so the navigation bar is hidden too, not
        // just the status bar.
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        setContentView(R.layout.activity_phone_running);
        // Registering lets onMessageEvent receive LogoutMessage events; it is paired with the
        // unregister in onDestroy, without which the bus keeps referencing the finished activity.
        EventBus.getDefault().register(this);

        // Values are read from the intent by key; a missing string extra leaves its field null,
        // and a missing isAuthorizedOperate falls back to 0.
        mDeviceInfo = getIntent().getStringExtra("deviceInfo");
        mIcon = getIntent().getStringExtra("icon");
        mName = getIntent().getStringExtra("deviceName");
        mScreen = ScreenDataManager.getInstance().getScreenData();
        mId = getIntent().getStringExtra("id");
        code = getIntent().getStringExtra("code");
        grantControl = getIntent().getStringExtra("grantControl");
        isAuthorizedOperate = getIntent().getIntExtra("isAuthorizedOperate", 0);
        mToken = getIntent().getStringExtra("token");
        mUphoneId = getIntent().getStringExtra("uphoneId");
        mHardwareManager = new HardwareManager(this);

    }

    /**
     * MAIN delivery runs this on the UI thread, whichever thread posted the message, so finish()
     * is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutMessage logoutMessage) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    // Immersive full screen with hidden navigation bar
    private static int getSystemUiVisibility() {
        // IMMERSIVE_STICKY lets a swipe from the edge show the bars briefly, after which they hide
        // again without these flags changing.
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
