/*
 * Robolectric tests that start HWCloudPhoneActivity from string extras, wait until it plays, then
 * drive its buttons, menu, drawer and SDK state reports, and check what reaches the cloud phone
 * object from StandInCloudPhone.current(), which toast shows and whether the screen finishes.
 * Every screen a test starts goes through launch or play, so it lands in the screens list;
 * closeFinished destroys the ones that have finished between rounds of a looping test, and
 * closeScreens destroys the rest after each test. Preferences and the local clipboard are emptied
 * before each test because several tests read or write the "clipboard", "gradeLevel" and
 * "isShowVirtual" keys and the screen reads the clipboard when it starts playing.
 */
package io.flutter.plugins.huawei;

import static com.htyun.yunsj.Screens.find;
import static com.htyun.yunsj.Screens.idle;
import static com.htyun.yunsj.Screens.tap;
import static com.htyun.yunsj.Screens.tapDevice;
import static com.htyun.yunsj.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.htyun.yunsj.R;
import com.htyun.yunsj.Screens;
import com.huawei.cloudphone.api.StandInCloudPhone;

import io.flutter.plugins.ali.AliCloudPhoneActivity;
import io.flutter.plugins.baidu.Device;
import io.flutter.plugins.baidu.DeviceAdapter;
import io.flutter.plugins.baidu.GgyCloudPhoneActivity;
import io.flutter.plugins.hm.HMCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.view.ProFloatMenuView;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Huawei screen, started as its callers start it, against the backend and Huawei stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HWCloudPhoneActivityTest {
    /** The extras a caller (another screen's switch, or the host) passes for device HW0001. */
    private static final String[] HW0001 = {"token=token-10001", "cloudPhoneIp=localhost", "cloudPhonePort=7000",
            "cloudPhoneSessionId=hw-session-0001", "cloudPhoneTicket=hw-ticket-0001", "cloudPhoneAesKey=hw-aes-key-0001",
            "cloudPhoneAuthTs=1700000001", "userId=10001", "icon=", "deviceName=华为云手机 1", "id=HW0001",
            "code=hw-ins-0001", "uphoneId=9501", "authType:int=0", "isAuthorizedOperate:int=1"};
    /**
     * Same shape as HW0001 for a second device of the same account; every session value, the name,
     * id, code and uphoneId differ, and authType is 1 here where HW0001 has 0.
     */
    private static final String[] HW0002 = {"token=token-10001", "cloudPhoneIp=localhost", "cloudPhonePort=7000",
            "cloudPhoneSessionId=hw-session-0002", "cloudPhoneTicket=hw-ticket-0002", "cloudPhoneAesKey=hw-aes-key-0002",
            "cloudPhoneAuthTs=1700000002", "userId=10001", "icon=", "deviceName=华为云手机 2", "id=HW0002",
            "code=hw-ins-0002", "uphoneId=9502", "authType:int=1", "isAuthorizedOperate:int=1"};

    /**
     * Holds every controller this class creates, finished or not, so closeFinished and
     * closeScreens can reach all of them; the tests never remove entries.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Without this a quality, key-bar or clipboard choice saved in one test would become the
        // starting state of the next, e.g. a saved gradeLevel 2 would make the screen open on "高清"
        // instead of "标清".
        SPUtils.getInstance().clear();
        // The screen sends the local clipboard to the cloud phone once it plays, so leftover text
        // from another test would show up in getClipboard() and in the saved clipboard list.
        ClipboardUtils.copyText("");
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            // closeFinished may already have destroyed some screens, so only the ones still alive
            // are destroyed here.
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
    }

    @Test
    public void startsWithTheCallersExtrasAndPlays() {
        // play returns only after the loading view is gone and the device list has an adapter, so
        // the views below are already in their playing state.
        HWCloudPhoneActivity screen = play(HW0001);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.float_menu).getVisibility());
        // The connect params are the extras under other names: cloudPhoneIp becomes "ip",
        // cloudPhonePort "port", cloudPhoneSessionId "session_id", cloudPhoneTicket "ticket",
        // cloudPhoneAesKey "aes_key", cloudPhoneAuthTs "auth_ts" and userId "user_id".
        Map<String, String> params = cloud().getParams();
        assertEquals("localhost", params.get("ip"));
        assertEquals("7000", params.get("port"));
        assertEquals("hw-session-0001", params.get("session_id"));
        assertEquals("hw-ticket-0001", params.get("ticket"));
        assertEquals("hw-aes-key-0001", params.get("aes_key"));
        assertEquals("1700000001", params.get("auth_ts"));
        assertEquals("10001", params.get("user_id"));
        // No extra carries a height, so this 1280 is a value the screen puts in the media config
        // itself.
        assertEquals("1280", cloud().getMediaConfig().get("physical_height"));
        TextView ping = screen.findViewById(R.id.tvPing);
        // The ping text is filled in later, so the test waits until it reads digits followed by
        // "ms", e.g. "35ms".
        Screens.waitFor(() -> ping.getText().toString().matches("\\d+ms"));
        // The title shows deviceName as given and the id with the "ID：" prefix.
        assertTrue(Screens.visibleTexts(screen).containsAll(Arrays.asList("华为云手机 1", "ID：HW0001")));
    }

    @Test
    public void connectIsRetriedEveryFiveSecondsWhileItThrows() {
        // HW0002 plays first, so the connect for HW0001 throws until that session ends; HW0001 is
        // launched without waiting because it is expected to stay on the loading view.
        HWCloudPhoneActivity other = play(HW0002);
        ActivityController<HWCloudPhoneActivity> controller = launch(HW0001);
        HWCloudPhoneActivity screen = controller.get();
        // At 5 s the first retry has run and still failed, since HW0002 is still playing.
        Screens.advance(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_ll).getVisibility());
        // Exiting the other screen ends its session, so the next retry can succeed.
        tap(other, "退出");
        // At 9 s no retry has run since the one at 5 s, so the loading view is still up even
        // though the connection is now free.
        Screens.advance(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_ll).getVisibility());
        // The 1 s more reaches 10 s, the second retry, which succeeds; the waitFor lets the screen
        // finish connecting and hide the loading view.
        Screens.advance(Duration.ofSeconds(1));
        Screens.waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        // The params now carry HW0001's session, so the retry used this screen's own extras and
        // not the other screen's.
        assertEquals("hw-session-0001", cloud().getParams().get("session_id"));
    }

    @Test
    public void sdkStatesCloseTheScreenOrLeaveItOpen() {
        // Each pair is a state code to report and the toast expected as the screen closes, null
        // meaning no toast at all; every one of these must finish the screen and leave the cloud
        // phone de-initialised.
        Object[][] closing = {{769, null}, {2560, "重连失败!"}, {65535, "与服务器连接断开，请重新进入"},
                {1537, "认证失败"}, {1543, "星河云机登录信息失效，请重新登录"}, {3584, "试玩时间已到"}, {4096, null}};
        for (Object[] state : closing) {
            // The screen closed by the previous round is destroyed first, and the toast log is
            // reset so toast() returns this round's toast, or null when none is shown.
            closeFinished();
            ShadowToast.reset();
            HWCloudPhoneActivity screen = play(HW0001);
            cloud().report((Integer) state[0], "");
            Screens.waitFor(screen::isFinishing);
            // The message names the state so a failing round shows which code went wrong.
            assertEquals("state " + state[0], state[1], toast());
            assertEquals(StandInCloudPhone.STATE_DEINIT, cloud().getState());
        }
        closeFinished();
        ShadowToast.reset();
        HWCloudPhoneActivity screen = play(HW0001);
        // These four states must leave the screen open; between them exactly one toast is shown,
        // "连接被占用，请稍后重试", which shownToastCount checks.
        for (int state : new int[]{2308, 4353, 3840, 770}) {
            cloud().report(state, "");
        }
        idle();
        assertFalse(screen.isFinishing());
        assertEquals("连接被占用，请稍后重试", toast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void orientationFollowsTheCloudPhoneWithTheKeyBarPlacedForIt() {
        HWCloudPhoneActivity screen = play(HW0001);
        // The key bar is shown only after playing starts, so the test waits for it before checking
        // the portrait layout.
        Screens.waitFor(() -> screen.findViewById(R.id.nav_bar).getVisibility() == View.VISIBLE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.nav_bar_right).getVisibility());
        // Rotation 8 makes the screen request sensor landscape and move the keys to the right-hand
        // bar, hiding the bottom one.
        cloud().rotate(8);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nav_bar_right).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.nav_bar).getVisibility());
        // Rotation 24 gives reverse landscape, and 25 keeps reverse landscape as well.
        cloud().rotate(24);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, screen.getRequestedOrientation());
        cloud().rotate(25);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void qualityChoiceSetsStreamSizeAndBitrate() {
        HWCloudPhoneActivity screen = play(HW0001);
        TextView res = screen.findViewById(R.id.tvRes);
        // With preferences empty the screen starts on "标清", a 432 by 768 stream at 1024000.
        assertEquals("标清", res.getText().toString());
        assertMedia("432", "768", "1024000");
        // Each change opens the quality list and taps a label: "超清" gives 720 by 1280 at 4096000,
        // "高清" 576 by 1024 at 2048000.
        screen.findViewById(R.id.llSelectRes).performClick();
        tap(screen, "超清");
        assertEquals("超清", res.getText().toString());
        assertMedia("720", "1280", "4096000");
        screen.findViewById(R.id.llSelectRes).performClick();
        tap(screen, "高清");
        assertEquals("高清", res.getText().toString());
        assertMedia("576", "1024", "2048000");
        // Only the last choice is stored, and "高清" is stored as gradeLevel 2.
        assertEquals(2, SPUtils.getInstance().getInt("gradeLevel"));
    }

    @Test
    public void virtualKeysReachTheCloudPhoneAndBackTwiceExits() {
        HWCloudPhoneActivity screen = play(HW0001);
        screen.findViewById(R.id.ic_home).performClick();
        screen.findViewById(R.id.ic_menu_right).performClick();
        screen.findViewById(R.id.ic_back).performClick();
        idle();
        // Keys reach the cloud phone in the order clicked; the right-hand menu button sends
        // APP_SWITCH.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.KEYCODE_BACK),
                cloud().getKeys());
        // The first back press only warns and leaves the screen open.
        assertEquals("再按一次退出", toast());
        assertFalse(screen.isFinishing());
        // The second back press comes from the right-hand bar's button; performClick works on it
        // even though that bar is hidden in portrait, and it still counts as the second press.
        screen.findViewById(R.id.ic_back_right).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(StandInCloudPhone.STATE_DEINIT, cloud().getState());
    }

    @Test
    public void menuUploadOpensTheUploadScreenForThisDevice() {
        HWCloudPhoneActivity screen = play(HW0001);
        // The menu's upload entry starts CloudStorageActivity with the token and uphoneId extras
        // passed on and the device code under "codes".
        tap(screen, "上传");
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertEquals(CloudStorageActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("token-10001", upload.getStringExtra("token"));
        assertEquals("9501", upload.getStringExtra("uphoneId"));
        assertEquals("hw-ins-0001", upload.getStringExtra("codes"));
    }

    @Test
    public void menuRestartAsksThenRestartsAndCloses() {
        HWCloudPhoneActivity screen = play(HW0001);
        // The first tap opens a confirmation with a button of the same label; the second tap
        // confirms.
        tap(screen, "重启");
        assertTrue(Screens.visibleTexts(screen).contains("确定重启云手机吗？"));
        tap(screen, "重启");
        // The screen finishes at once, while the success toast arrives later, hence the waitFor.
        assertTrue(screen.isFinishing());
        assertEquals(StandInCloudPhone.STATE_DEINIT, cloud().getState());
        Screens.waitFor(() -> "操作成功!".equals(toast()));
    }

    @Test
    public void menuHidesAndShowsTheVirtualKeys() {
        HWCloudPhoneActivity screen = play(HW0001);
        Screens.waitFor(() -> screen.findViewById(R.id.nav_bar).getVisibility() == View.VISIBLE);
        // Hiding the keys is stored as isShowVirtual false; the default of true in the read makes
        // a missing key fail the assert.
        tap(screen, "隐藏虚拟键");
        assertEquals(View.GONE, screen.findViewById(R.id.nav_bar).getVisibility());
        assertFalse(SPUtils.getInstance().getBoolean("isShowVirtual", true));
        // After rotating to landscape the right-hand bar stays hidden too, so the choice holds
        // across orientations.
        cloud().rotate(8);
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.nav_bar_right).getVisibility());
        // Showing the keys brings back the bar for the current orientation and turns the menu
        // label back to "隐藏虚拟键".
        tap(screen, "显示虚拟键");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nav_bar_right).getVisibility());
        assertTrue(Screens.visibleTexts(screen).contains("隐藏虚拟键"));
    }

    @Test
    public void menuEnhancedClipboardAndItsDialog() {
        // entries "blue" and "red,green,blue", their commas kept as %2C; the copied "red,green" is only the start of one
        SPUtils.getInstance().put("clipboard", "blue,red%2Cgreen%2Cblue");
        ClipboardUtils.copyText("red,green");
        HWCloudPhoneActivity screen = play(HW0001);
        // The dialog button only appears once the enhanced clipboard is on.
        assertFalse(Screens.visibleTexts(screen).contains("剪切板"));
        // The menu entry asks first; tapping "增强" turns the mode on and shows both the "剪切板"
        // button and the "还原剪切板" entry.
        tap(screen, "增强剪切板");
        tap(screen, "增强");
        assertTrue(Screens.visibleTexts(screen).containsAll(Arrays.asList("还原剪切板", "剪切板")));
        tap(screen, "剪切板");
        List<String> dialog = Screens.visibleTexts(screen);
        // The dialog lists the copied "red,green" next to the two stored entries, and the counter
        // ends in 3 for those three rows.
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("10/3", "red,green", "blue", "red,green,blue")));
        // Copying a row sends its text to the cloud phone as UTF-8 bytes.
        tapRow(screen, "blue", "复制");
        assertEquals("blue", new String(cloud().getClipboard(), StandardCharsets.UTF_8));
        // The stored string stays the same, so deleting the copied row removed only the local
        // clipboard text and not "red,green,blue", which starts with the same text.
        tapRow(screen, "red,green", "删除");
        assertEquals("blue,red%2Cgreen%2Cblue", SPUtils.getInstance().getString("clipboard"));
        assertEquals("", ClipboardUtils.getText().toString());
        assertTrue(Screens.visibleTexts(screen).contains("10/2"));
        // Clearing asks for confirmation and then empties the stored list to "" and the counter to
        // 0.
        tap(screen, "清空");
        tap(screen, "确认");
        assertTrue(Screens.visibleTexts(screen).contains("10/0"));
        assertEquals("", SPUtils.getInstance().getString("clipboard"));
        // getShownDialogs also returns dialogs opened earlier, so only the one that has the
        // clipboard close icon gets clicked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View close = d.findViewById(R.id.ivClipboardClose);
            if (close != null) {
                close.performClick();
            }
        }
        // Restoring turns the mode off: the dialog button disappears and the menu offers "增强剪切板"
        // again.
        tap(screen, "还原剪切板");
        tap(screen, "还原");
        assertFalse(Screens.visibleTexts(screen).contains("剪切板"));
        assertTrue(Screens.visibleTexts(screen).contains("增强剪切板"));
    }

    @Test
    public void menuExitEndsTheSessionAndCloses() {
        HWCloudPhoneActivity screen = play(HW0001);
        tap(screen, "退出");
        assertTrue(screen.isFinishing());
        assertEquals(StandInCloudPhone.STATE_DEINIT, cloud().getState());
    }

    @Test
    public void localClipboardIsSentToTheCloudPhone() {
        // The leading and trailing spaces must be trimmed before the text reaches the cloud phone
        // and the saved list.
        ClipboardUtils.copyText("  hello cloud ");
        HWCloudPhoneActivity screen = play(HW0001);
        assertEquals("hello cloud", new String(cloud().getClipboard(), StandardCharsets.UTF_8));
        Screens.waitFor(() -> "复制成功，去粘贴～".equals(toast()));
        assertEquals("hello cloud", SPUtils.getInstance().getString("clipboard"));
        ClipboardUtils.copyText("after reconnect");
        // State 3072 makes the screen send the current local clipboard again.
        cloud().report(3072, "");
        idle();
        assertEquals("after reconnect", new String(cloud().getClipboard(), StandardCharsets.UTF_8));
        ClipboardUtils.copyText("back in front");
        // State 5120 does the same; each newly sent text goes to the front of the saved list, so
        // the list reads newest first.
        cloud().report(5120, "");
        idle();
        assertEquals("back in front", new String(cloud().getClipboard(), StandardCharsets.UTF_8));
        assertEquals("back in front,after reconnect,hello cloud", SPUtils.getInstance().getString("clipboard"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void drawerSwitchesToAnotherHuaweiDeviceInPlace() {
        HWCloudPhoneActivity screen = play(HW0002);
        // The drawer opens by animation, so 600 ms are advanced before checking it is open and
        // slid fully in, at translation 0.
        tap(screen, R.id.float_menu);
        Screens.advance(Duration.ofMillis(600));
        ProFloatMenuView menu = screen.findViewById(R.id.float_menu);
        assertTrue(menu.isDrawerLayoutIsOpen());
        assertEquals(0f, screen.findViewById(R.id.drawerLayout).getTranslationX(), 0f);
        // The device list leaves out the device that is playing, so only HW0001 is offered from
        // the HW0002 screen.
        List<String> names = deviceNames(screen);
        assertTrue(names.contains("华为云手机 1"));
        assertFalse(names.contains("华为云手机 2"));
        // cloud() returns whatever StandInCloudPhone.current() is when called, so the old session
        // is held here to check it after the new screen plays.
        StandInCloudPhone old = cloud();
        // Tapping another device of the same kind closes the drawer, ends the old session and
        // finishes this screen after starting a new one.
        tapDevice(screen, "华为云手机 1");
        Screens.waitFor(screen::isFinishing);
        assertFalse(menu.isDrawerLayoutIsOpen());
        assertEquals(StandInCloudPhone.STATE_DEINIT, old.getState());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HWCloudPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The switched screen connects with HW0001's session values, which reached it only through
        // the intent the switch built.
        HWCloudPhoneActivity switched = play(next);
        assertEquals("hw-session-0001", cloud().getParams().get("session_id"));
        assertEquals("hw-ticket-0001", cloud().getParams().get("ticket"));
        assertTrue(Screens.visibleTexts(switched).contains("ID：HW0001"));
    }

    @Test
    public void drawerOpensOtherVendorsScreensButNotAnAuthorisedHuaweiDevice() {
        // Each row is a device name, the screen class it must open, one extra of that screen and
        // its expected value; each tap finishes this screen and passes the account token on.
        String[][] targets = {{"阿里云手机 1", AliCloudPhoneActivity.class.getName(), "ticket", "aly-ticket-0001"},
                {"字节云手机 1", ZjCloudPhoneActivity.class.getName(), "zj_token", "zj-token-0001"},
                {"海马云手机 1", HMCloudPhoneActivity.class.getName(), "accessKeyId", "hmUappgzXfhCo2098"},
                {"GG云手机 1", GgyCloudPhoneActivity.class.getName(), "grantControl", "CONTROL"}};
        for (String[] target : targets) {
            HWCloudPhoneActivity from = play(HW0001);
            tapDevice(from, target[0]);
            Screens.waitFor(from::isFinishing);
            Intent next = shadowOf(from).getNextStartedActivity();
            assertEquals(target[1], next.getComponent().getClassName());
            // The message names the target, so a failing round shows which device went wrong.
            assertEquals(target[0], target[3], next.getStringExtra(target[2]));
            assertEquals("token-10001", next.getStringExtra("token"));
            // The finished screen is destroyed before the next round starts a new one.
            closeFinished();
        }
        HWCloudPhoneActivity screen = play(HW0001);
        // The other device of the same kind is refused with a toast and the screen stays open.
        tapDevice(screen, "华为云手机 2");
        assertEquals("当前设备已授权", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void drawerRefusesAnAuthorisedBaiduDeviceWhileSharedConnectIsOff() {
        // Cloned so the shared HW0001 array stays unchanged for other tests.
        String[] extras = HW0001.clone();
        // Account token-10002 has a device list holding the authorised device tapped below.
        extras[0] = "token=token-10002";
        HWCloudPhoneActivity screen = play(extras);
        tapDevice(screen, "百度云手机（已授权）");
        // The wait ends on either outcome, so a wrong switch fails at the assert below instead of
        // timing out.
        Screens.waitFor(() -> screen.isFinishing() || "当前设备已授权".equals(toast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anExpiredTokenLogsOutAndCloses() {
        String[] extras = HW0001.clone();
        // The backend refuses this token, so the screen must finish and de-initialise without a
        // user action.
        extras[0] = "token=token-expired";
        ActivityController<HWCloudPhoneActivity> controller = launch(extras);
        Screens.waitFor(controller.get()::isFinishing);
        assertEquals(StandInCloudPhone.STATE_DEINIT, cloud().getState());
    }

    @Test
    public void logoutClosesTheScreenAndWhatItOpenedButKeepsTheHost() {
        // The host activity is started first so the test can show that logout leaves it running.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        HWCloudPhoneActivity screen = play(HW0001);
        tap(screen, "上传");
        ActivityController<CloudStorageActivity> upload =
                Robolectric.buildActivity(CloudStorageActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        // Logout is an EventBus message; the screen and the upload screen it opened both finish.
        EventBus.getDefault().post(new LogoutMessage());
        idle();
        assertTrue(screen.isFinishing());
        assertTrue(upload.get().isFinishing());
        assertFalse(host.get().isFinishing());
        assertEquals(StandInCloudPhone.STATE_DEINIT, cloud().getState());
    }

    @Test
    public void pauseAndReturnKeepTheStreamAndRestoreFullScreen() {
        ActivityController<HWCloudPhoneActivity> controller = launch(HW0001);
        HWCloudPhoneActivity screen = controller.get();
        Screens.waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        // The full-screen flag is cleared while away so the assert below shows that returning sets
        // it again.
        controller.pause().stop();
        screen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        controller.restart().start().resume();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The session stays in the picture-shown state and the loading view stays hidden, so
        // returning does not restart the connection.
        assertEquals(StandInCloudPhone.STATE_PICTURE_SHOWN, cloud().getState());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_ll).getVisibility());
    }

    /** Destroys the screens that have closed, as the system does. */
    private void closeFinished() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Only screens that have finished and are not yet destroyed are destroyed, as the
            // system would after finish().
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
    }

    /**
     * Starts the screen with Screens.launch and records it for clean-up without waiting; tests
     * that must see the loading state use this.
     */
    private ActivityController<HWCloudPhoneActivity> launch(String... extras) {
        ActivityController<HWCloudPhoneActivity> controller = Screens.launch(HWCloudPhoneActivity.class, extras);
        screens.add(controller);
        return controller;
    }

    /** Starts the screen and waits until it plays, and its device list is there. */
    private HWCloudPhoneActivity play(String... extras) {
        // Waiting here keeps every test from touching the views before the screen plays.
        HWCloudPhoneActivity screen = launch(extras).get();
        waitPlaying(screen);
        return screen;
    }

    /**
     * Starts a screen from an intent another screen started, such as the one built by a device
     * switch, and waits the same way.
     */
    private HWCloudPhoneActivity play(Intent intent) {
        ActivityController<HWCloudPhoneActivity> controller =
                Robolectric.buildActivity(HWCloudPhoneActivity.class, intent).setup();
        screens.add(controller);
        waitPlaying(controller.get());
        return controller.get();
    }

    /**
     * Both conditions are needed: the loading view can be gone before the device list has its
     * adapter, and drawer tests read that list right away.
     */
    private static void waitPlaying(HWCloudPhoneActivity screen) {
        RecyclerView devices = screen.findViewById(R.id.recyclerView);
        // The list view is looked up once, while its adapter may be set later, so the adapter is
        // read again on every check.
        Screens.waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE
                && devices.getAdapter() != null);
    }

    private static StandInCloudPhone cloud() {
        return StandInCloudPhone.current();
    }

    private static void assertMedia(String width, String height, String bitrate) {
        // Values are compared as strings, e.g. "1024000" for the bitrate.
        Map<String, String> media = cloud().getMediaConfig();
        assertEquals(width, media.get("stream_width"));
        assertEquals(height, media.get("stream_height"));
        assertEquals(bitrate, media.get("bitrate"));
    }

    /** Taps the action of the clipboard dialog's row that shows the text. */
    private static void tapRow(Activity screen, String text, String action) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs remain in getShownDialogs, so only dialogs still showing are
            // searched for the text.
            View row = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (row != null) {
                // The action button is looked up under the text's parent so it belongs to the same
                // row; idle lets the click's effects run before the caller asserts.
                find((View) row.getParent(), action).performClick();
                idle();
                return;
            }
        }
        // Reached only when no showing dialog has a view with that text.
        fail("no row " + text);
    }

    private static List<String> deviceNames(Activity screen) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data, so it also lists rows that are not laid out on screen.
        for (Device device : devices(screen).getData()) {
            names.add(device.getName());
        }
        return names;
    }

    private static DeviceAdapter devices(Activity screen) {
        // The cast holds because the screen's device list uses a DeviceAdapter.
        return (DeviceAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }
}
