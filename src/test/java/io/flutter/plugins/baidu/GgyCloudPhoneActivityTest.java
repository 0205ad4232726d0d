/*
 * Exercises GgyCloudPhoneActivity, one screen that connects to several suppliers chosen by the
 * supplierCode extra, under Robolectric. Each test opens it through open or play, which share the
 * controller and activity fields that close tears down after the test. Effects are read from the
 * session list of CloudPhoneManager's device, from TcrSdk's session calls, log lines, toasts,
 * dialogs, SPUtils settings and the intents started. Settings are cleared before every test so
 * saved flags start empty.
 */
package io.flutter.plugins.baidu;

import static com.htyun.yunsj.Screens.find;
import static com.htyun.yunsj.Screens.shown;
import static com.htyun.yunsj.Screens.tap;
import static com.htyun.yunsj.Screens.tapDevice;
import static com.htyun.yunsj.Screens.text;
import static com.htyun.yunsj.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.htyun.yunsj.R;
import com.htyun.yunsj.Screens;
import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.yd.elvetia.gameboxlib.CloudPhoneManager;

import io.flutter.plugins.hm.HMCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.zendeza.view.MySurfaceViewRenderer;

/** GgyCloudPhoneActivity's jobs, run as a user would against the backend and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GgyCloudPhoneActivityTest {
    /** The extras a caller passes for device BD0001 of account 10001. */
    private static final String[] BD0001 = {"token=token-10001", "supplierCode=baiduyun", "code=bdy-ins-0001",
            "id=BD0001", "deviceName=百度云手机 1", "icon=", "uphoneId=9101", "grantControl=CONTROL",
            "isAuthorizedOperate:int=1", "authType:int=0"};

    /**
     * Set by open and by the ggyun test; close hands it to Screens.close after every test.
     */
    private ActivityController<GgyCloudPhoneActivity> controller;
    private GgyCloudPhoneActivity activity;

    @Before
    public void start() {
        // Called before each test, ahead of the settings wipe.
        Screens.BACKEND.port();
        SPUtils.getInstance().clear();
    }

    @After
    public void close() {
        Screens.close(controller);
    }

    private GgyCloudPhoneActivity open(String... extras) {
        // The caller's extras are passed as is; the screen's connect starts during launch.
        controller = Screens.launch(GgyCloudPhoneActivity.class, extras);
        activity = controller.get();
        return activity;
    }

    private GgyCloudPhoneActivity play(String... extras) {
        // No extras means the default device BD0001.
        open(extras.length == 0 ? BD0001 : extras);
        // Returns only once the screen reports playing, so every test built on play starts against
        // a connected phone.
        Screens.waitFor(this::playing);
        return activity;
    }

    private boolean playing() {
        // Playing means the loading panel is GONE and the play container VISIBLE; the container
        // alone is not enough, since the ggyun test has it filled while loading still shows.
        return activity.findViewById(R.id.loading_ll).getVisibility() == View.GONE
                && activity.findViewById(R.id.play_container).getVisibility() == View.VISIBLE;
    }

    /** What reached the Baidu cloud phone applied last. */
    private static List<String> phone() {
        // A new list replaces the old one on each new connect, so the drawer test can tell the
        // sessions apart by reference.
        return CloudPhoneManager.getInstance(null).getDevice().getSession();
    }

    private void key(int keyCode) {
        // Both down and up are dispatched, as a real key press would be, so handling on either
        // event is reached.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void opensAndConnectsOnBaiduyunWithTheClipboardPushed() {
        // Text copied before opening must be pushed to the phone when play starts, and the device
        // clipboard is empty afterwards.
        ClipboardUtils.copyText("剪切的文字");
        play();
        assertEquals("百度云手机 1", text(activity, R.id.tvDeviceName));
        assertEquals("ID：BD0001", text(activity, R.id.tvDeviceId));
        assertTrue(shown(activity, R.id.float_menu));
        assertTrue(shown(activity, R.id.nav_bar));
        assertEquals("标清", text(activity, R.id.tvRes));
        // The default quality maps to a 432x768 stream at 512000.
        assertTrue(phone().containsAll(Arrays.asList("startGame", "videoLevel 432x768@512000", "clipboard 剪切的文字")));
        assertEquals("", ClipboardUtils.getText().toString());
    }

    @Test
    public void txyunReachesItsPlayingStateWithALocationSaved() {
        // A saved location in the pre_location setting must not stop the txyun path from reaching
        // playing.
        SPUtils.getInstance().put("pre_location", "39.915,116.404,东城区,天安门");
        play("token=token-10001", "supplierCode=txyun", "code=tx-ins-0001", "id=TX0001", "deviceName=腾讯云手机 1",
                "uphoneId=9301");
        ViewGroup container = activity.findViewById(R.id.play_container);
        // The first child of the play container is TcrRenderView.
        assertTrue(container.getChildAt(0) instanceof TcrRenderView);
        // TcrSdk records an access call with empty brackets.
        assertTrue(TcrSdk.getInstance().getSession().getCalls().contains("access []"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ggyunRunsUntilWebRtcsNativeLibraryIsLoadedOnTheStunInfo() {
        Screens.BACKEND.port();
        // Built by hand with plain string extras, and run with setup, which drives create through
        // resume in one call.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GgyCloudPhoneActivity.class)
                .putExtra("token", "token-10001").putExtra("supplierCode", "ggyun").putExtra("code", "ggy-ins-0001")
                .putExtra("id", "GG0001").putExtra("uphoneId", "9201");
        controller = Robolectric.buildActivity(GgyCloudPhoneActivity.class, intent);
        activity = controller.get();
        // The condition never holds, so the screen keeps running until WebRTC's native library
        // fails to load inside the stun-info handler; that error is what assertThrows captures.
        UnsatisfiedLinkError error = assertThrows(UnsatisfiedLinkError.class, () -> {
            controller.setup();
            Screens.waitFor(() -> false);
        });
        assertTrue(error.getMessage().contains("jingle_peerconnection_so"));
        assertTrue(Arrays.stream(error.getStackTrace()).anyMatch(e -> e.getMethodName().equals("onMessageStunInfo")));
        // By then the renderer has been placed in the container but the loading panel is still up.
        ViewGroup container = activity.findViewById(R.id.play_container);
        assertTrue(container.getChildAt(0) instanceof MySurfaceViewRenderer);
        assertTrue(shown(activity, R.id.loading_ll));
    }

    @Test
    public void retriesEveryTwentySecondsAndClosesAfterFiveTries() throws InterruptedException {
        // Account token-10004's device is answered without an address each time the screen asks.
        open("token=token-10004", "supplierCode=baiduyun", "code=bdy-ins-4001", "id=BD4001", "uphoneId=9141");
        // One answer on open and one per 20-second wait: after answers 1 to 5 the screen is still
        // open, and the wait after the sixth closes it with the connection-error toast.
        for (int answers = 1; answers <= 6; answers++) {
            int n = answers;
            Screens.waitFor(() -> emptyAnswers() == n);
            assertFalse(activity.isFinishing());
            Screens.advance(Duration.ofSeconds(20));
        }
        assertTrue(activity.isFinishing());
        assertEquals("设备连接异常,请稍后再试。", toast());
        Thread.sleep(500);
        // Past another retry interval, no seventh answer arrives and the toast count stays at one,
        // so closing stops the retries.
        Screens.advance(Duration.ofSeconds(21));
        assertEquals(6, emptyAnswers());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The connect answers that came without an address (the screen logs each one). */
    private static long emptyAnswers() {
        // Counts matching lines under tag MYTAG. The sum grows across the whole test because
        // Robolectric keeps its log between calls.
        return ShadowLog.getLogsForTag("MYTAG").stream().filter(l -> l.msg.equals("22-- 6666")).count();
    }

    @Test
    public void drawerListsTheOtherDevicesAndSwitchesInPlaceToOneOfTheSameSupplier() {
        play();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for all 15 devices of the account so the tapped entry exists.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 15);
        List<String> before = phone();
        tap(activity, R.id.float_menu);
        tapDevice(activity, "百度云手机 2");
        // A same-supplier device is swapped in place: the old session must hold stopGame, a new
        // session is started, and the header shows the new name and ID without the screen closing.
        Screens.waitFor(() -> phone() != before && playing());
        assertTrue(before.contains("stopGame"));
        assertEquals("百度云手机 2", text(activity, R.id.tvDeviceName));
        assertEquals("ID：BD0002", text(activity, R.id.tvDeviceId));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchingToAnotherVendorsDeviceOpensItsScreenWithItsExtras() {
        play();
        // A device of another supplier closes this screen and starts HMCloudPhoneActivity with
        // that device's accessKeyId, apiToken and code, and the caller's token.
        tapDevice(activity, "海马云手机 1");
        Screens.waitFor(activity::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HMCloudPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hmUappgzXfhCo2098", next.getStringExtra("accessKeyId"));
        assertEquals("hmApiToken0001", next.getStringExtra("apiToken"));
        assertEquals("hm-ins-0001", next.getStringExtra("code"));
        assertEquals("token-10001", next.getStringExtra("token"));
    }

    @Test
    public void switchingToAnotherSupplierOfThisScreenOpensItAnewForThatSupplier() {
        play();
        // A txyun device belongs to this same class, but it is still opened as a new screen, with
        // supplierCode and code from the list.
        tapDevice(activity, "腾讯云手机 1");
        Screens.waitFor(activity::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GgyCloudPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("txyun", next.getStringExtra("supplierCode"));
        assertEquals("tx-ins-0001", next.getStringExtra("code"));
    }

    @Test
    public void drawerRefusesAnAuthorizedBaiduPhoneWhileSharedConnectIsOff() {
        play("token=token-10002", "supplierCode=baiduyun", "code=bdy-ins-2002", "id=BD2002", "uphoneId=9122");
        tapDevice(activity, "百度云手机（已授权）");
        // Ends on whichever comes first, leaving or the refusal toast, so the test cannot hang;
        // the screen must stay open.
        Screens.waitFor(() -> activity.isFinishing() || "当前设备已授权".equals(toast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void uploadOpensCloudStorageAndHandsThePickedFileOn() {
        play();
        tap(activity, "上传");
        // Started for a result with request code 1, carrying the token and this device's code as
        // codes.
        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CloudStorageActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(1, upload.requestCode);
        assertEquals("token-10001", upload.intent.getStringExtra("token"));
        assertEquals("bdy-ins-0001", upload.intent.getStringExtra("codes"));
        // Sends back a picked file URI; the screen takes the result and stays open.
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Download/a.txt")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restartAsksThenRestartsThePhoneAndCloses() {
        play();
        tap(activity, "重启");
        assertTrue(Screens.visibleTexts(activity).contains("确定重启云手机吗？"));
        // The dialog's confirm button has the same label as the menu item.
        tap(activity, "重启");
        Screens.waitFor(activity::isFinishing);
        // The screen finishes first, then the success toast is read.
        assertEquals("操作成功!", toast());
    }

    @Test
    public void virtualKeysItemHidesAndShowsTheNavBar() {
        play();
        // The item's label starts as show even though the bar is shown; tapping hides the bar and
        // saves isShowVirtual as false.
        tap(activity, "显示虚拟键");
        assertFalse(shown(activity, R.id.nav_bar));
        assertFalse(SPUtils.getInstance().getBoolean("isShowVirtual", true));
        tap(activity, "隐藏虚拟键");
        assertTrue(shown(activity, R.id.nav_bar));
    }

    @Test
    public void enhancedClipboardShowsTheClipboardItemUntilRestored() {
        play();
        tap(activity, "增强剪切板");
        tap(activity, "增强");
        assertTrue(Screens.visibleTexts(activity).containsAll(Arrays.asList("还原剪切板", "剪切板")));
        tap(activity, "还原剪切板");
        // Restoring removes the clipboard item and saves openClipboard as false.
        tap(activity, "还原");
        assertFalse(Screens.visibleTexts(activity).contains("剪切板"));
        assertFalse(SPUtils.getInstance().getBoolean("openClipboard"));
    }

    @Test
    public void clipboardDialogCopiesToThePhoneDeletesAndClears() {
        SPUtils.getInstance().put("openClipboard", true);
        // the entry "甲,乙" keeps its comma as %2C
        SPUtils.getInstance().put("clipboard", "甲%2C乙,丙,丁");
        play();
        tap(activity, "剪切板");
        // Three saved entries in order, with %2C decoded, so the counter reads 10/3.
        assertTrue(Screens.visibleTexts(activity).containsAll(Arrays.asList("10/3", "甲,乙", "丙", "丁")));
        // Walks up two parents from the row's text to reach the dialog's RecyclerView.
        RecyclerView rows = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "甲,乙")
                .getParent().getParent();
        // Row 0 is sent to the phone decoded, as 甲,乙.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCopy).performClick();
        assertTrue(phone().contains("clipboard 甲,乙"));
        assertEquals("复制成功", toast());
        // Deleting row 1, 丙, rewrites the saved string from the remaining rows and keeps the
        // encoded comma: 甲%2C乙,丁.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvDelete).performClick();
        assertEquals("甲%2C乙,丁", SPUtils.getInstance().getString("clipboard"));
        tap(activity, "清空");
        tap(activity, "确认");
        assertEquals("", SPUtils.getInstance().getString("clipboard"));
        assertTrue(Screens.visibleTexts(activity).contains("10/0"));
    }

    @Test
    public void stayOnStandbyItemTurnsOff() {
        play();
        tap(activity, "保持待机");
        // Standby is on by default here, so a single tap turns it off and sets its icon, at menu
        // index 4, to switch_c.
        assertFalse(SPUtils.getInstance().getBoolean("stayOnStandby", true));
        RecyclerView menu = activity.findViewById(R.id.rvMenu);
        MenuBean standby = ((MenuAdapter) menu.getAdapter()).getData().get(4);
        assertEquals(R.drawable.switch_c, standby.getIcon());
    }

    @Test
    public void exitAsksWithDontRemindThenLeavesAtOnceNextTime() {
        play();
        tap(activity, "退出");
        assertTrue(Screens.visibleTexts(activity).contains("确定退出云手机吗？"));
        // Clicked through the dialog directly; saves remind_flag as true before confirming.
        ShadowDialog.getLatestDialog().findViewById(R.id.dontRemindMeAgainImageView).performClick();
        tap(activity, "确定");
        assertTrue(activity.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("remind_flag"));
        // Tears down the first screen so play can open a second one into the same fields.
        controller.pause().stop().destroy();
        play();
        tap(activity, "退出");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qualityChoiceChangesTheStream() {
        play();
        tap(activity, "标清");
        // The top quality saves gradeLevel 1 and asks the phone for 720x1280 at 4096000.
        tap(activity, "超清");
        assertEquals("超清", text(activity, R.id.tvRes));
        assertEquals(1, SPUtils.getInstance().getInt("gradeLevel"));
        assertTrue(phone().contains("videoLevel 720x1280@4096000"));
    }

    @Test
    public void virtualButtonsSendBackHomeAndMenu() {
        play();
        activity.findViewById(R.id.ic_back).performClick();
        activity.findViewById(R.id.ic_home).performClick();
        activity.findViewById(R.id.ic_menu).performClick();
        // Back, home and menu arrive as gamepad keys carrying Android's keycodes 4, 3 and 82.
        assertTrue(phone().containsAll(Arrays.asList("gamePadKey 4", "gamePadKey 3", "gamePadKey 82")));
    }

    @Test
    public void hardwareKeysGoToThePhoneAndBackTwiceLeaves() {
        play();
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // A volume press reaches the phone as two entries, one of them with KEYCODE_VOLUME_UP's
        // own value.
        assertTrue(phone().containsAll(Arrays.asList("key 115", "key 1 " + KeyEvent.KEYCODE_VOLUME_UP)));
        key(KeyEvent.KEYCODE_BACK);
        // The first back only shows the press-again toast; the second closes.
        assertEquals("再按一次退出", toast());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsTheStreamAndReturningResumesItWithTheClipboard() {
        play();
        controller.pause().stop();
        // Going to the background pauses the phone's stream.
        assertTrue(phone().contains("pause"));
        ClipboardUtils.copyText("别处复制的");
        controller.restart().start().resume();
        Screens.idle();
        List<String> phone = phone();
        // Only the part of the session after the pause is checked, so the resume and the newly
        // copied text must both have been sent on return.
        assertTrue(phone.subList(phone.indexOf("pause"), phone.size())
                .containsAll(Arrays.asList("resume", "clipboard 别处复制的")));
    }

    @Test
    public void aRefusedTokenLogsOutAndCloses() {
        open("token=token-expired", "supplierCode=baiduyun", "code=bdy-ins-0001", "id=BD0001", "uphoneId=9101");
        Screens.waitFor(activity::isFinishing);
        // A refused token makes the screen call logout over the Flutter method channel, seen in
        // its log, and then close.
        assertTrue(ShadowLog.getLogsForTag("MethodChannel").stream().anyMatch(l -> l.msg.startsWith("logout.logout(")));
    }

    @Test
    public void logoutMessageClosesTheScreen() {
        play();
        EventBus.getDefault().post(new LogoutMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownDeviceIsToldAndStaysLoading() {
        // A code the account does not have is reported in a toast that names the code, and the
        // loading panel stays up.
        open("token=token-10001", "supplierCode=baiduyun", "code=bdy-ins-9999", "id=BD9999", "uphoneId=9199");
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("设备不存在: bdy-ins-9999", toast());
        assertTrue(shown(activity, R.id.loading_ll));
    }

    @Test
    public void savedLocationGoesToThePhoneWhenPlayStarts() {
        SPUtils.getInstance().put("pre_location", "39.915,116.404,东城区,天安门");
        play();
        // The saved latitude and longitude go to the phone as sensor 201, padded with zeros to
        // eight values; the place names are not sent.
        assertTrue(phone().contains("sensor 201 201 [39.915, 116.404, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0]"));
    }
}
