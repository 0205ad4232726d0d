/*
 * Robolectric tests for ZjCloudPhoneActivity, each holding one screen in controller and activity
 * and the engine's pod control service in core, from which they read the applied config, key
 * events, clipboard texts, audio, camera and stream view. open starts the screen without waiting,
 * play waits until the loading view is gone and the stream container shows, and the @After method
 * closes the current controller through Screens.close. Cloud phone events are simulated by calling
 * the stream listener from core's config or the activity's iPlayerListener directly, and backend
 * timing by advancing the clock in 20 s steps.
 */
package io.flutter.plugins.zijie;

import static com.htyun.yunsj.Screens.find;
import static com.htyun.yunsj.Screens.openDrawer;
import static com.htyun.yunsj.Screens.shown;
import static com.htyun.yunsj.Screens.tap;
import static com.htyun.yunsj.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.htyun.yunsj.R;
import com.htyun.yunsj.Screens;
import com.volcengine.androidcloud.common.model.RotationState;
import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.CloudManagerImpl;
import com.volcengine.phone.VePhoneEngine;

import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZjCloudPhoneActivityTest {
    /** The extras a caller passes for device ZJ0001 of account 10001 (the connect answer's keys). */
    private static final String[] ZJ0001 = {"token=token-10001", "uphoneId=9601", "id=ZJ0001", "code=zj-pod-0001",
            "deviceName=字节云手机 1", "icon=", "accessKey=zj-ak-0001", "secretAccessKey=zj-sk-0001",
            "zj_token=zj-token-0001", "productId=zj-product-01", "connectUserId=zj-user-10001", "userId=10001",
            "authType:int=0", "isAuthorizedOperate:int=1", "isWhZjPhone:bool=false"};

    private ActivityController<ZjCloudPhoneActivity> controller;
    private ZjCloudPhoneActivity activity;
    private CloudManagerImpl core;

    @After
    public void close() {
        Screens.close(controller);
    }

    private ZjCloudPhoneActivity open(String... extras) {
        controller = Screens.launch(ZjCloudPhoneActivity.class, extras);
        activity = controller.get();
        // Read again on every open, so a test that opens a second screen checks the service that
        // screen configured.
        core = (CloudManagerImpl) VePhoneEngine.getInstance().getPodControlService();
        return activity;
    }

    private ZjCloudPhoneActivity play(String... extras) {
        // With no extras the screen opens as device ZJ0001.
        open(extras.length == 0 ? ZJ0001 : extras);
        Screens.waitFor(this::playing);
        return activity;
    }

    /**
     * Both views must be in their playing state: loading hidden and the stream container shown.
     */
    private boolean playing() {
        return activity.findViewById(R.id.loading_ll).getVisibility() == View.GONE
                && activity.findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE;
    }

    /**
     * Extras are appended after ZJ0001's, and the later entry wins: with("zj_token=") leaves an
     * empty token, which the watchdog test sees as "token is empty".
     */
    private static String[] with(String... extras) {
        List<String> list = new ArrayList<>(Arrays.asList(ZJ0001));
        list.addAll(Arrays.asList(extras));
        return list.toArray(new String[0]);
    }

    private static long starts() {
        // Counts the engine's "event_startByUser" monitor events, one per start the screen makes,
        // so tests can tell whether a reconnect ran.
        return SDKContext.getMonitorService().getEvents().stream().filter(e -> e.startsWith("event_startByUser")).count();
    }

    @Test
    public void opensWithCallersExtrasAndPlays() {
        play();
        ViewGroup container = activity.findViewById(R.id.fragment_container);
        // The stream view is placed inside fragment_container.
        assertEquals(container, core.getStreamView().getParent());
        // The config is taken from the extras: code as podId, zj_token as token, accessKey as ak,
        // secretAccessKey as sk, and productId.
        assertEquals("zj-pod-0001", core.getConfig().podId);
        assertEquals("zj-token-0001", core.getConfig().token);
        assertEquals("zj-ak-0001", core.getConfig().ak);
        assertEquals("zj-sk-0001", core.getConfig().sk);
        assertEquals("zj-product-01", core.getConfig().productId);
        // With no saved choice the screen uses profile 14101 and an auto-recycle time of 300.
        assertEquals(14101, core.getConfig().videoStreamProfileId);
        assertEquals(300, core.getConfig().autoRecycleTime);
        // Control is enabled for the connectUserId extra.
        assertEquals(Boolean.TRUE, core.isControlEnabled("zj-user-10001"));
        assertEquals(0, core.getNavBarStatus());
        assertTrue(shown(activity, R.id.nav_bar));
        assertTrue(shown(activity, R.id.float_menu));
        assertTrue(Screens.visibleTexts(activity).containsAll(Arrays.asList("字节云手机 1", "ID：ZJ0001", "标清")));
    }

    @Test
    public void watchdogReconnectsWithTheBackendsFreshCredentials() {
        // The empty token makes the first start fail with a toast while the loading view stays up.
        open(with("zj_token="));
        Screens.waitFor(() -> "token is empty".equals(toast()));
        assertTrue(shown(activity, R.id.loading_ll));
        // After 20 s the watchdog reconnects using the token from the backend, so the config now
        // holds zj-token-0001.
        Screens.advance(Duration.ofSeconds(20));
        Screens.waitFor(this::playing);
        assertEquals("zj-token-0001", core.getConfig().token);
    }

    @Test
    public void watchdogGivesUpAfterFiveReconnects() throws InterruptedException {
        // Account 10003's device comes with an empty token, so every reconnect attempt fails and
        // the watchdog keeps trying.
        open("token=token-10003", "uphoneId=9631", "id=ZJ3001", "code=zj-pod-3001", "accessKey=zj-ak-3001",
                "secretAccessKey=zj-sk-3001", "zj_token=", "productId=zj-product-01", "connectUserId=zj-user-10003");
        // Each of the first five 20 s ticks makes exactly one more start and leaves the screen
        // open.
        for (int i = 0; i < 5; i++) {
            long before = starts();
            Screens.advance(Duration.ofSeconds(20));
            Screens.waitFor(() -> starts() == before + 1);
            assertFalse(activity.isFinishing());
        }
        // The count before the sixth tick, so the assert at the end shows that this tick and the
        // 40 s after it started nothing.
        long before = starts();
        Screens.advance(Duration.ofSeconds(20));
        // The sixth tick gives up with a toast and finishes the screen instead of starting again.
        assertEquals("设备连接异常,请稍后再试。", toast());
        assertTrue(activity.isFinishing());
        // The pause lets work already running settle before checking that the watchdog has
        // stopped.
        Thread.sleep(500);
        Screens.advance(Duration.ofSeconds(40));
        assertEquals(before, starts());
    }

    @Test
    public void playerEventsRotateWarnAndClose() {
        play();
        IStreamListener stream = core.getConfig().streamListener;
        // A rotation of 90 sets landscape both on the screen and on the engine, and moves the keys
        // to the right-hand bar.
        stream.onRotation(new RotationState(90));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, core.getOrientation());
        assertTrue(shown(activity, R.id.nav_bar_right));
        assertFalse(shown(activity, R.id.nav_bar));

        // Error 30002 shows its message as a toast.
        activity.iPlayerListener.onError(30002, "网络连接失败");
        assertEquals("网络连接失败", toast());
        // Pod exit reason 1 leaves the screen open, while reason 2 shows the idle toast and
        // finishes it.
        stream.onPodExit(1, "ERROR_STREAM_STOPPED_BY_USER");
        assertFalse(activity.isFinishing());
        stream.onPodExit(2, "ERROR_STREAM_STOPPED_AUTO_RECYCLE");
        assertEquals("长时间无操作，退出云机", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorOfAResettingDeviceClosesTheScreen() {
        play();
        // Error 11012 shows the reset toast and finishes the screen.
        activity.iPlayerListener.onError(11012, "reset");
        assertEquals("设备正在重置,请稍后再试！", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuUploadVirtualKeysAndRestart() {
        play();
        openDrawer(activity);
        tap(activity, "上传");
        // The upload screen is read from the application's started activities, with the token,
        // uphoneId and the pod code under "codes".
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudStorageActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("token-10001", upload.getStringExtra("token"));
        assertEquals("9601", upload.getStringExtra("uphoneId"));
        assertEquals("zj-pod-0001", upload.getStringExtra("codes"));

        tap(activity, "隐藏虚拟键");
        assertFalse(shown(activity, R.id.nav_bar));
        tap(activity, "显示虚拟键");
        assertTrue(shown(activity, R.id.nav_bar));

        // The first tap opens a confirmation with a button of the same label; the second confirms,
        // and the success toast comes later.
        tap(activity, "重启");
        tap(activity, "重启");
        Screens.waitFor(() -> "操作成功!".equals(toast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuEnhancedClipboardAndItsDialog() {
        play();
        // entries "blue" and "red,green,blue", their commas kept as %2C; the copied "red,green" is only the start of one
        SPUtils.getInstance().put("clipboard", "blue,red%2Cgreen%2Cblue");
        ClipboardUtils.copyText("red,green");
        openDrawer(activity);
        tap(activity, "增强剪切板");
        tap(activity, "增强");
        // Here the dialog button reads "剪贴板", unlike the menu's "剪切板".
        tap(activity, "剪贴板");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The copied "red,green" is listed with the two stored entries, and the counter ends in 3.
        assertTrue(Screens.visibleTexts(activity).containsAll(Arrays.asList("10/3", "red,green", "blue", "red,green,blue")));

        RecyclerView rows = dialog.findViewById(R.id.rvClipboard);
        // Position 1 is the stored "blue"; copying appends it to the engine's clipboard texts, so
        // the last one is checked.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCopy).performClick();
        assertEquals("blue", core.getClipBoardTexts().get(core.getClipBoardTexts().size() - 1));
        // Position 0 is the copied "red,green"; deleting it empties the local clipboard and leaves
        // the stored string unchanged.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDelete).performClick();
        assertEquals("blue,red%2Cgreen%2Cblue", SPUtils.getInstance().getString("clipboard"));
        assertEquals("", ClipboardUtils.getText().toString());
        // Clearing asks for confirmation and then empties the stored list and the counter.
        tap(activity, "清空");
        tap(activity, "确认");
        assertEquals("", SPUtils.getInstance().getString("clipboard"));
        assertTrue(Screens.visibleTexts(activity).contains("10/0"));

        dialog.findViewById(R.id.ivClipboardClose).performClick();
        // Restoring removes the dialog button and stores openClipboard as false.
        tap(activity, "还原剪切板");
        tap(activity, "还原");
        assertNull(find(activity.getWindow().getDecorView(), "剪贴板"));
        assertFalse(SPUtils.getInstance().getBoolean("openClipboard"));
    }

    @Test
    public void menuStandbyAndExitWithoutReminding() {
        play();
        openDrawer(activity);
        // Standby toggles: the first tap sets auto-recycle to 86400, the second back to 300.
        tap(activity, "保持待机");
        assertEquals(86400, core.getAutoRecycleTime());
        tap(activity, "保持待机");
        assertEquals(300, core.getAutoRecycleTime());

        tap(activity, "退出");
        assertTrue(Screens.visibleTexts(activity).contains("确定退出云手机吗？"));
        // Ticking "don't remind" before confirming stores remind_flag true.
        ShadowDialog.getLatestDialog().findViewById(R.id.dontRemindMeAgainImageView).performClick();
        tap(activity, "确定");
        assertTrue(activity.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("remind_flag"));

        // The first screen is destroyed before a second is played with the same preferences, which
        // skips the exit question and finishes at once.
        controller.pause().stop().destroy();
        play();
        openDrawer(activity);
        tap(activity, "退出");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clarityChoiceSwitchesTheStreamAndIsKept() {
        play();
        openDrawer(activity);
        tap(activity, "标清");
        // Choosing "高清" switches the stream to profile 14303 and updates the label.
        tap(activity, "高清");
        assertEquals(14303, core.getVideoStreamProfileId());
        assertEquals("高清", ((TextView) activity.findViewById(R.id.tvRes)).getText().toString());

        controller.pause().stop().destroy();
        // The next screen starts with the stored profile and label instead of the 14101 default.
        play();
        assertEquals(14303, core.getConfig().videoStreamProfileId);
        assertEquals("高清", ((TextView) activity.findViewById(R.id.tvRes)).getText().toString());
    }

    @Test
    public void virtualKeysAndBackKey() {
        play();
        // Keys sent while starting are skipped by reading the list from this index on.
        int sent = core.getKeyEvents().size();
        activity.findViewById(R.id.ic_back).performClick();
        activity.findViewById(R.id.ic_home).performClick();
        activity.findViewById(R.id.ic_menu).performClick();
        // Rotating to 270 shows the right-hand bar so its back button can be clicked.
        core.getConfig().streamListener.onRotation(new RotationState(270));
        activity.findViewById(R.id.ic_back_right).performClick();
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH,
                KeyEvent.KEYCODE_BACK), core.getKeyEvents().subList(sent, sent + 4));

        // The first back press only warns; the second finishes the screen with RESULT_OK.
        activity.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void soundOffWhileAwayAndVolumeKeys() {
        play();
        int sent = core.getKeyEvents().size();
        // Volume keys are consumed by the screen, as the true return shows, and forwarded to the
        // cloud phone in order.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN),
                core.getKeyEvents().subList(sent, sent + 2));

        // Pausing mutes the audio and resuming unmutes it.
        controller.pause();
        assertTrue(core.isAudioMuted());
        controller.resume();
        assertFalse(core.isAudioMuted());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cameraAndMicrophoneRequestsFromTheCloudPhone() throws Exception {
        play();
        core.getAudioControlListener().onRemoteAudioStartRequest();
        // Without the microphone permission, the audio request starts an activity that asks for
        // it.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // That activity is built from the class named in the intent and set up, so its permission
        // request can be answered below.
        Activity asking = Robolectric.buildActivity((Class<Activity>) Class.forName(ask.getComponent().getClassName()), ask)
                .setup().get();
        // Denying the permission shows a toast and no audio is sent.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启麦克风权限!", toast());
        assertFalse(core.isSendingAudio());

        // With both permissions granted, the requests below are served at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        core.getRemoteCameraRequestListener().onVideoStreamStartRequested(CameraId.FRONT);
        assertEquals(CameraId.FRONT, core.getCamera());
        // The front camera is streamed with a first encoder config of 1280 by 720, and a stop
        // request clears the camera.
        assertEquals(1280, core.getVideoEncoderConfig().get(0).width);
        assertEquals(720, core.getVideoEncoderConfig().get(0).height);
        core.getRemoteCameraRequestListener().onVideoStreamStopRequested();
        assertNull(core.getCamera());

        core.getAudioControlListener().onRemoteAudioStartRequest();
        assertTrue(core.isSendingAudio());
        core.getAudioControlListener().onRemoteAudioStopRequest();
        assertFalse(core.isSendingAudio());
    }

    @Test
    public void drawerListsOtherDevicesAndSwitchesToOne() {
        play();
        RecyclerView devices = activity.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> devices.getAdapter() != null);
        // The list holds 15 devices; row 10 is the second device of the same kind.
        assertEquals(15, devices.getAdapter().getItemCount());
        openDrawer(activity);
        int target = 10;
        // Scrolling and advancing 2 s lets the list lay out row 10 so its view holder exists.
        devices.scrollToPosition(target);
        Screens.advance(Duration.ofSeconds(2));
        View row = devices.findViewHolderForAdapterPosition(target).itemView;
        assertNotNull(find(row, "字节云手机 2"));
        row.performClick();
        Screens.waitFor(activity::isFinishing);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZjCloudPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The new intent carries the second device's token and pod code, and authType 2.
        assertEquals("zj-token-0002", next.getStringExtra("zj_token"));
        assertEquals("zj-pod-0002", next.getStringExtra("code"));
        assertEquals(2, next.getIntExtra("authType", -1));
        // The switch releases the old stream view before the next screen plays.
        assertNull(core.getStreamView());

        // The new screen plays before the old one is destroyed, as the system would order it;
        // controller now points at the new screen for the @After close.
        ActivityController<ZjCloudPhoneActivity> old = controller;
        controller = Robolectric.buildActivity(ZjCloudPhoneActivity.class, next).setup();
        activity = controller.get();
        Screens.waitFor(this::playing);
        old.pause().stop().destroy();
        assertNotNull(core.getStreamView());
        assertEquals("zj-pod-0002", core.getConfig().podId);
        // On the new screen control is no longer enabled for zj-user-10001.
        assertEquals(Boolean.FALSE, core.isControlEnabled("zj-user-10001"));
    }

    @Test
    public void drawerRefusesAnAuthorizedBaiduDeviceWhileSharedConnectIsOff() {
        // Account token-10002 has an authorised device in its list; tapping it toasts a refusal
        // instead of switching.
        play(with("token=token-10002"));
        openDrawer(activity);
        Screens.tapDevice(activity, "百度云手机（已授权）");
        // The wait ends on either outcome, so a wrong switch fails at the asserts below instead of
        // timing out.
        Screens.waitFor(() -> activity.isFinishing() || "当前设备已授权".equals(toast()));
        assertFalse(activity.isFinishing());
        // No screen was started for the refused device.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unauthorizedAnswerLogsOutAndCloses() {
        // The backend refuses this token, so the screen must finish without any user action.
        open(with("token=token-expired"));
        Screens.waitFor(activity::isFinishing);
    }

    @Test
    public void logoutMessageClosesTheScreensAboveTheLauncher() {
        // The launcher activity is started first so the test can show that logout leaves it
        // running.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        play();
        openDrawer(activity);
        tap(activity, "上传");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CloudStorageActivity upload = Robolectric.buildActivity(CloudStorageActivity.class, intent).setup().get();

        // Logout is an EventBus message; both the upload screen and this screen finish.
        EventBus.getDefault().post(new LogoutMessage());
        assertTrue(upload.isFinishing());
        assertTrue(activity.isFinishing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void pauseResumeAndReturnPassTheLocalClipboardOn() {
        play();
        // Text copied while the screen is stopped must reach the cloud phone after it returns.
        controller.pause().stop();
        ClipboardUtils.copyText("copied while away");
        controller.restart().start().resume();
        // The clipboard is sent shortly after resume, hence the 100 ms advance.
        Screens.advance(Duration.ofMillis(100));
        assertEquals("copied while away", core.getClipBoardTexts().get(core.getClipBoardTexts().size() - 1));
        // The local clipboard is emptied once sent, and the stream view is put back into its
        // container.
        assertEquals("", ClipboardUtils.getText().toString());
        assertEquals(activity.findViewById(R.id.fragment_container), core.getStreamView().getParent());
    }
}
