/*
 * Drives AliCloudPhoneActivity under Robolectric the way a user would. Each test launches the
 * screen with EXTRAS, sometimes adding overrides. It waits on the StandInASPEngine behind the
 * stream view, then taps views or labels, sends commands on the cloud data channel, or fires key,
 * permission and lifecycle events. Results are read back from the engine's recorded state, the
 * SPUtils settings, visible texts, toasts, dialogs and the next Intent the application was asked
 * to start. Settings are wiped before every test, so a value saved by one screen is seen only by
 * later screens in the same test, which is how restoring on reopen is checked.
 */
package io.flutter.plugins.ali;

import static com.htyun.yunsj.Screens.shown;
import static com.htyun.yunsj.Screens.tap;
import static com.htyun.yunsj.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.wuying.aspsdk.aspengine.StandInASPEngine;
import com.aliyun.wuying.aspsdk.aspengine.ui.StreamView;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.htyun.yunsj.R;
import com.htyun.yunsj.Screens;

import io.flutter.plugins.baidu.MenuAdapter;
import io.flutter.plugins.baidu.MenuBean;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Aliyun screen's jobs, driven as a user would, against the backend and Aliyun stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AliCloudPhoneActivityTest {
    /** The extras the other screens pass for the account's first Aliyun phone. */
    private static final String[] EXTRAS = {"id=acp-0001", "uuid=wyClient", "ticket=aly-ticket-0001",
            "rtc:bool=true", "vdagent:bool=true", "perf_stat:bool=true",
            "enable_screen_orientation_change:bool=true", "takePermissionReq:bool=false", "OSType=Android",
            "clientType:int=0", "icon=", "deviceName=阿里云手机 1", "deviceId=AL0001", "code=acp-0001",
            "uphoneId=9401", "token=token-10001", "authType:int=0", "isAuthorizedOperate:int=1"};

    /**
     * Runs before every test so each one starts with no saved settings, and a gradeLevel,
     * openClipboard, stayOnStandby or do-not-remind value from an earlier test cannot change what
     * the screen shows.
     */
    @Before
    public void clearSettings() {
        SPUtils.getInstance().clear();
    }

    private static AliCloudPhoneActivity launch(String... more) {
        // Each entry is key=value, with an optional :bool or :int suffix on the key; the list is
        // copied because Arrays.asList cannot grow.
        List<String> extras = new ArrayList<>(Arrays.asList(EXTRAS));
        // Overrides go after the defaults, so a repeated key such as ticket= or token= comes last
        // in the array given to Screens.launch.
        extras.addAll(Arrays.asList(more));
        return Screens.launch(AliCloudPhoneActivity.class, extras.toArray(new String[0])).get();
    }

    /** Launches and waits for the stream and the drawer's device list. */
    private static AliCloudPhoneActivity playing() {
        AliCloudPhoneActivity a = launch();
        // Both must hold: the engine reports a live connection, and the drawer's device list has
        // its adapter, which only exists once the device list has loaded.
        Screens.waitFor(() -> engine(a).isConnected()
                && ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter() != null);
        // Lets 10 ms more pass on Screens' clock so work posted right after connecting runs before
        // the test starts tapping.
        Screens.advance(Duration.ofMillis(10));
        return a;
    }

    private static StandInASPEngine engine(Activity a) {
        // Throws ClassCastException if the stream view holds any other engine, so every helper and
        // assertion here assumes a StandInASPEngine.
        return (StandInASPEngine) ((StreamView) a.findViewById(R.id.stream_view)).getEngine();
    }

    private static void cloudSends(Activity a, String command) {
        // The bytes arrive on the data channel as if the cloud phone had sent them; the command
        // JSON is encoded as UTF-8, so non-ASCII text survives.
        engine(a).deliverData("wy_vdagent_default_dc", command.getBytes(StandardCharsets.UTF_8));
        // Lets the screen's handling of the command run before the caller asserts on orientation,
        // nav bars or permission requests.
        Screens.advance(Duration.ofMillis(10));
    }

    private static List<MenuBean> menu(Activity a) {
        // Items of the floating menu in display order; tests read index 3 as the clipboard toggle
        // and index 4 as the stay-on-standby toggle.
        return ((MenuAdapter) ((RecyclerView) a.findViewById(R.id.rvMenu)).getAdapter()).getData();
    }

    private static Intent nextStarted() {
        // Robolectric takes the intent off its queue, so each call returns the next newer start,
        // or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startsWithCallersExtrasAndShowsTheStream() {
        AliCloudPhoneActivity a = launch();
        // The loading panel disappears only after a successful connect; the caller's deviceName,
        // deviceId with its ID： prefix and the default quality label must then be on screen.
        Screens.waitFor(() -> !shown(a, R.id.loading_ll));
        assertTrue(shown(a, R.id.stream_view) && shown(a, R.id.float_menu) && shown(a, R.id.nav_bar));
        assertEquals("acp-0001", engine(a).getInstanceId());
        assertTrue(Screens.visibleTexts(a).containsAll(Arrays.asList("阿里云手机 1", "ID：AL0001", "标清")));
    }

    @Test
    public void connectionFailureShowsTheErrorAndKeepsLoading() {
        // An empty ticket makes the connect fail; the screen shows the engine's error as a toast
        // and never swaps the loading panel for the stream.
        AliCloudPhoneActivity a = launch("ticket=");
        Screens.waitFor(() -> "errorCode:2=no connection ticket".equals(toast()));
        assertTrue(shown(a, R.id.loading_ll));
        assertFalse(shown(a, R.id.stream_view));
    }

    @Test
    public void cloudPhoneRotatesAndLatencyIsShown() {
        AliCloudPhoneActivity a = playing();
        // Rotation value 1 turns the engine surface and asks Android for landscape, and the
        // virtual keys move from the bottom bar to the right-hand bar; value 0 reverses all of it.
        cloudSends(a, "{\"cmd\":\"rotation\",\"value\":1}");
        assertEquals(1, engine(a).getSurfaceRotation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(shown(a, R.id.nav_bar_right) && !shown(a, R.id.nav_bar));
        cloudSends(a, "{\"cmd\":\"rotation\",\"value\":0}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertTrue(shown(a, R.id.nav_bar) && !shown(a, R.id.nav_bar_right));
        // Waits just over a second so at least one latency update has landed in tvPing, which must
        // read as digits followed by ms.
        Screens.advance(Duration.ofMillis(1100));
        assertTrue(((TextView) a.findViewById(R.id.tvPing)).getText().toString().matches("\\d+ms"));
    }

    @Test
    public void drawerListsTheOtherDevicesAndSwitchesToAnotherAliyunPhone() {
        AliCloudPhoneActivity a = playing();
        tap(a, R.id.float_menu);
        List<String> texts = Screens.visibleTexts(a);
        assertTrue(texts.contains("阿里云手机 2") && texts.contains("华为云手机 1"));
        // The current phone's name appears exactly once among visible texts, so the drawer adds no
        // second entry for it.
        assertEquals(texts.indexOf("阿里云手机 1"), texts.lastIndexOf("阿里云手机 1"));
        // Picking another phone of the same kind closes this screen and opens a new
        // AliCloudPhoneActivity with that device's id, ticket and uphoneId. The old engine must be
        // disconnected.
        tap(a, "阿里云手机 2");
        Screens.waitFor(a::isFinishing);
        Intent next = nextStarted();
        assertEquals(AliCloudPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("acp-0002", next.getStringExtra("id"));
        assertEquals("aly-ticket-0002", next.getStringExtra("ticket"));
        assertEquals("9402", next.getStringExtra("uphoneId"));
        assertFalse(engine(a).isConnected());
    }

    @Test
    public void drawerOpensOtherSuppliersScreensByTheirAliasCode() throws InterruptedException {
        AliCloudPhoneActivity a = playing();
        // This Huawei entry is refused with the already-authorized toast and nothing is started.
        tap(a, "华为云手机 2");
        assertEquals("当前设备已授权", toast());
        // Waits over a second of real time before the next tap in the same drawer.
        Thread.sleep(1100);
        // An entry of another kind is matched to its own screen and carries that supplier's
        // session, here in cloudPhoneSessionId or inside the deviceInfo JSON string.
        tap(a, "华为云手机 1");
        Screens.waitFor(a::isFinishing);
        Intent next = nextStarted();
        assertEquals(HWCloudPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hw-session-0001", next.getStringExtra("cloudPhoneSessionId"));

        // A fresh screen is opened for the second supplier because the first one is already
        // finishing.
        AliCloudPhoneActivity b = playing();
        Thread.sleep(1100);
        tap(b, "腾讯云手机 1");
        Screens.waitFor(b::isFinishing);
        assertTrue(nextStarted().getStringExtra("deviceInfo").contains("tx-session-0001"));
    }

    @Test
    public void drawerRefusesAnAuthorizedBaiduPhoneWhileSharedConnectIsOff() {
        // Account token-10002 owns the authorized phone, which is refused while shared connect is
        // off.
        AliCloudPhoneActivity a = launch("token=token-10002");
        Screens.tapDevice(a, "百度云手机（已授权）");
        // Ends on whichever comes first, leaving or the refusal toast, so the test cannot hang;
        // the asserts then require that it stayed open and started nothing.
        Screens.waitFor(() -> a.isFinishing() || "当前设备已授权".equals(toast()));
        assertFalse(a.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void uploadOpensCloudStorageForThisPhone() {
        AliCloudPhoneActivity a = playing();
        // Upload starts CloudStorageActivity with the caller's token and with this phone's code as
        // codes.
        tap(a, "上传");
        Intent next = nextStarted();
        assertEquals(CloudStorageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-10001", next.getStringExtra("token"));
        assertEquals("acp-0001", next.getStringExtra("codes"));
    }

    @Test
    public void restartAsksThenRestartsThePhoneAndCloses() {
        AliCloudPhoneActivity a = playing();
        tap(a, "重启");
        assertTrue(Screens.visibleTexts(a).contains("确定重启云手机吗？"));
        // The screen starts finishing as soon as the restart is confirmed; the success toast is
        // awaited afterwards, since it only shows once the restart call has answered.
        tap(a, R.id.confirmTextView);
        assertTrue(a.isFinishing());
        Screens.waitFor(() -> "操作成功!".equals(toast()));
    }

    @Test
    public void virtualKeysMenuHidesAndShowsTheNavBar() {
        AliCloudPhoneActivity a = playing();
        // Hiding removes both the bottom and the right-hand bar, and the same menu item then shows
        // the label for showing them again.
        tap(a, "隐藏虚拟键");
        assertFalse(shown(a, R.id.nav_bar) || shown(a, R.id.nav_bar_right));
        assertTrue(Screens.visibleTexts(a).contains("显示虚拟键"));
        tap(a, "显示虚拟键");
        assertTrue(shown(a, R.id.nav_bar));
    }

    @Test
    public void enhancedClipboardTurnsOnAndIsRestoredOnReopen() {
        AliCloudPhoneActivity a = playing();
        // The first tap opens a confirmation and the second tap confirms it. That saves
        // openClipboard and adds both the restore item and the clipboard item to the menu.
        tap(a, "增强剪切板");
        tap(a, "增强");
        assertTrue(SPUtils.getInstance().getBoolean("openClipboard"));
        assertTrue(Screens.visibleTexts(a).containsAll(Arrays.asList("还原剪切板", "剪切板")));

        // A second screen reads openClipboard at start, so it shows the same items and marks the
        // toggle at menu index 3 as on.
        AliCloudPhoneActivity b = playing();
        assertTrue(Screens.visibleTexts(b).containsAll(Arrays.asList("还原剪切板", "剪切板")));
        assertEquals(R.drawable.switch_o, menu(b).get(3).getIcon());
        tap(b, "还原剪切板");
        tap(b, "还原");
        // visibleTexts compares whole strings, so the restore label, which also contains 剪切板, does
        // not count as the clipboard item.
        assertFalse(Screens.visibleTexts(b).contains("剪切板"));
    }

    @Test
    public void clipboardDialogCopiesDeletesAndClears() {
        // The clipboard item only exists while openClipboard is saved.
        SPUtils.getInstance().put("openClipboard", true);
        // entries "丙" and "甲,乙,丙", their commas kept as %2C; the copied "甲,乙" is only the start of one
        SPUtils.getInstance().put("clipboard", "丙,甲%2C乙%2C丙");
        // The device's own clipboard holds text that is in none of the saved entries.
        ClipboardUtils.copyText("甲,乙");
        AliCloudPhoneActivity a = playing();
        tap(a, "剪切板");
        // The counter 10/3 counts three rows: the copied 甲,乙 first, then 丙 and 甲,乙,丙 from the
        // saved string, with their %2C turned back into commas.
        assertTrue(Screens.visibleTexts(a).containsAll(Arrays.asList("10/3", "甲,乙", "丙", "甲,乙,丙")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvClipboard);
        // Row 1 is 丙; copying it sends that text to the engine, whose clipboard list holds it
        // last.
        list.getChildAt(1).findViewById(R.id.tvCopy).performClick();
        Screens.advance(Duration.ofMillis(10));
        assertEquals("丙", engine(a).getClipboard().get(engine(a).getClipboard().size() - 1));
        // Row 0 is the device-clipboard entry, which was never saved. Deleting it leaves the saved
        // string as it was and lowers the counter to 10/2.
        list.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        Screens.advance(Duration.ofMillis(10));
        assertEquals("丙,甲%2C乙%2C丙", SPUtils.getInstance().getString("clipboard"));
        assertTrue(Screens.visibleTexts(a).contains("10/2"));
        tap(a, "清空");
        // Clearing needs the confirmation; afterwards both the saved string and the list are
        // empty.
        tap(a, "确认");
        assertEquals("", SPUtils.getInstance().getString("clipboard"));
        assertTrue(Screens.visibleTexts(a).contains("10/0"));
    }

    @Test
    public void stayOnStandbyToggles() {
        AliCloudPhoneActivity a = playing();
        // Each tap flips the saved stayOnStandby flag and the icon at menu index 4 between
        // switch_o and switch_c without closing the screen.
        tap(a, "保持待机");
        assertTrue(SPUtils.getInstance().getBoolean("stayOnStandby"));
        assertEquals(R.drawable.switch_o, menu(a).get(4).getIcon());
        tap(a, "保持待机");
        assertFalse(SPUtils.getInstance().getBoolean("stayOnStandby"));
        assertEquals(R.drawable.switch_c, menu(a).get(4).getIcon());
        assertFalse(a.isFinishing());
    }

    @Test
    public void exitAsksUntilDontRemindIsTicked() {
        AliCloudPhoneActivity a = playing();
        tap(a, "退出");
        assertTrue(Screens.visibleTexts(a).contains("确定退出云手机吗？"));
        // Ticking do-not-remind before confirming saves the choice for later screens.
        tap(a, R.id.dontRemindMeAgainImageView);
        tap(a, "确定");
        assertTrue(a.isFinishing());

        AliCloudPhoneActivity b = playing();
        // Counts the dialogs shown so far; the second screen must leave on its first exit tap
        // without adding one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(b, "退出");
        assertTrue(b.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void resolutionChoiceChangesLabelSettingAndStream() {
        AliCloudPhoneActivity a = playing();
        // Default quality: 432 by 768 with -1 as the third value. Choosing the higher quality
        // saves gradeLevel 2 and pushes 576 by 1024 to the engine, and a reopened screen starts
        // with the same label and profile.
        assertArrayEquals(new int[]{432, 768, -1}, engine(a).getVideoProfile());
        tap(a, "标清");
        tap(a, "高清");
        assertEquals("高清", ((TextView) a.findViewById(R.id.tvRes)).getText().toString());
        assertEquals(2, SPUtils.getInstance().getInt("gradeLevel"));
        assertArrayEquals(new int[]{576, 1024, -1}, engine(a).getVideoProfile());

        AliCloudPhoneActivity b = playing();
        assertEquals("高清", ((TextView) b.findViewById(R.id.tvRes)).getText().toString());
        assertArrayEquals(new int[]{576, 1024, -1}, engine(b).getVideoProfile());
    }

    private static void assertArrayEquals(int[] expected, int[] actual) {
        // Compares by Arrays.toString so a failure prints both arrays in full.
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    @Test
    public void virtualButtonsAndVolumeKeysSendKeyEvents() {
        AliCloudPhoneActivity a = playing();
        tap(a, R.id.ic_back);
        tap(a, R.id.ic_home);
        tap(a, R.id.ic_menu);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Rotation 3 brings up the right-hand bar, whose back button must send the same back
        // command as the bottom bar.
        cloudSends(a, "{\"cmd\":\"rotation\",\"value\":3}");
        tap(a, R.id.ic_back_right);
        // Back, home and menu become BACK, HOME and APP_SWITCH; the volume key is forwarded too.
        // All are recorded in order as shell input commands.
        assertEquals(Arrays.asList("input keyevent KEYCODE_BACK", "input keyevent KEYCODE_HOME",
                "input keyevent KEYCODE_APP_SWITCH", "input keyevent KEYCODE_VOLUME_UP",
                "input keyevent KEYCODE_BACK"), engine(a).getLyncCommands());
    }

    @Test
    public void cameraRequestFromTheCloudPhoneAsksAndStartsTheCamera() {
        AliCloudPhoneActivity a = playing();
        // The cameraAuthorize command makes the screen ask Android for both camera and microphone
        // in one request.
        cloudSends(a, "{\"cmd\":\"cameraAuthorize\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(request.requestedPermissions));
        // Both permissions are granted in the shadow application before the result is delivered,
        // so a check of the permission state also sees them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(engine(a).isCpdStarted());
    }

    @Test
    public void deniedCameraLeadsToTheAppSettings() {
        AliCloudPhoneActivity a = playing();
        cloudSends(a, "{\"cmd\":\"cameraAuthorize\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // With both denied, CPD must not start and the screen shows a permanently-denied dialog
        // whose settings button opens this app's details page.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(engine(a).isCpdStarted());
        assertTrue(Screens.visibleTexts(a).contains("权限被永久拒绝"));
        tap(a, "去设置");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void pauseAndResumeKeepTheStreamAndBackTwiceCloses() {
        // Uses the controller directly because the test drives the lifecycle itself.
        ActivityController<AliCloudPhoneActivity> c = Screens.launch(AliCloudPhoneActivity.class, EXTRAS);
        AliCloudPhoneActivity a = c.get();
        Screens.waitFor(() -> engine(a).isConnected());
        // A full background and return must keep the same engine connected and the stream visible.
        c.pause().stop().restart().start().resume();
        Screens.advance(Duration.ofMillis(10));
        assertTrue(engine(a).isConnected() && shown(a, R.id.stream_view));
        // The first back is consumed, returning true, and shows the press-again toast without
        // closing; only a second back finishes the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出", toast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    /** Counts the logouts the host (the logout channel) announces. */
    public static class Logouts {
        /**
         * Read by the test after the screen closes, so it counts every logout posted while
         * registered.
         */
        int count;

        @Subscribe
        public void on(LogoutMessage message) {
            count++;
        }
    }

    @Test
    public void unauthorizedTokenLogsOutAndCloses() {
        Logouts logouts = new Logouts();
        // Registered on the default bus and removed in finally, so a failing assert cannot leave
        // it subscribed for later tests.
        EventBus.getDefault().register(logouts);
        try {
            // A token that is no longer accepted makes the screen post exactly one logout and
            // close.
            AliCloudPhoneActivity a = launch("token=token-expired");
            Screens.waitFor(a::isFinishing);
            assertEquals(1, logouts.count);
        } finally {
            EventBus.getDefault().unregister(logouts);
        }
    }

    @Test
    public void logoutMessageCloses() {
        AliCloudPhoneActivity a = playing();
        // Posted on the default bus; the screen must be finishing by the time post returns.
        EventBus.getDefault().post(new LogoutMessage());
        assertTrue(a.isFinishing());
    }
}
