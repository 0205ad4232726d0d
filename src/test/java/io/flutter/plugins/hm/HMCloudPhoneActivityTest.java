/*
 * Robolectric tests for HMCloudPhoneActivity, launched with the extras its callers pass (EXTRAS,
 * or variants built by with and without). They check the HmcpVideoView session, the drawer's
 * device list and menu, dialogs, toasts and SPUtils keys. play() launches and waits for the
 * loading overlay to go, and fills the controller and activity fields that view(), clickMenu and
 * the other helpers read, so those helpers only work after a launch. Drawer lists are laid out by
 * hand before rows are read or clicked, and each click is followed by a settle step. Timed
 * behaviour is driven with Screens.advance for the connect countdown and with real sleeps where
 * the code measures wall-clock time.
 */
package io.flutter.plugins.hm;

import static com.htyun.yunsj.Screens.find;
import static com.htyun.yunsj.Screens.openDrawer;
import static com.htyun.yunsj.Screens.tap;
import static com.htyun.yunsj.Screens.text;
import static com.htyun.yunsj.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.htyun.yunsj.R;
import com.htyun.yunsj.Screens;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;

import io.flutter.plugins.ali.AliCloudPhoneActivity;
import io.flutter.plugins.baidu.GgyCloudPhoneActivity;
import io.flutter.plugins.upload.CloudStorageActivity;
import io.flutter.plugins.upload.LogoutMessage;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Haima screen, started as its callers start it, against the backend and Haima stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HMCloudPhoneActivityTest {
    /**
     * Hex key passed in EXTRAS and used again by the CToken test to recompute the expected token
     * from the same bytes.
     */
    private static final String ACCESS_KEY = "686d4163636573734b65793030303031";
    /** The extras a caller passes for device HM0001, its credentials already decoded. */
    private static final String[] EXTRAS = {"token=token-10001", "id=HM0001", "code=hm-ins-0001",
            "deviceName=海马云手机 1", "uphoneId=9801", "icon=", "accessKeyId=hmUappgzXfhCo2098",
            "apiToken=hmApiToken0001", "accessKey=" + ACCESS_KEY, "authType:int=0", "isAuthorizedOperate:int=1"};

    /**
     * Set by play() or a direct launch, and read by every helper that touches the screen.
     */
    private ActivityController<HMCloudPhoneActivity> controller;
    private HMCloudPhoneActivity activity;

    @Before
    public void setUp() {
        // Stored keys such as gradeLevel, remind_flag, clipboard and stayOnStandby would otherwise
        // carry over between tests.
        SPUtils.getInstance().clear();
    }

    @Test
    public void startsAndPlaysWithTheComputedCToken() throws Exception {
        ClipboardUtils.copyText("local text");
        play(EXTRAS);
        HmcpVideoView.Session session = view().getSession();
        assertEquals("hm-ins-0001", session.getCloudId());
        assertEquals("HM0001", session.getUserId());
        assertEquals("com.privilin.cloudphone.game", session.getAppName());
        // Expected CToken: accessKeyId, app name and cloud id joined in that order, AES-encrypted
        // with the hex-decoded access key, then SHA-1, as hex; any other order or key gives a
        // different token.
        byte[] aes = CryptoUtils.aesEncrypt("hmUappgzXfhCo2098com.privilin.cloudphone.gamehm-ins-0001".getBytes(),
                CryptoUtils.hexStringToByte(ACCESS_KEY));
        assertEquals(CryptoUtils.byteToHexString(CryptoUtils.sha1(aes)), session.getCToken());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_ll).getVisibility());
        assertTrue(view().isShown());
        assertTrue(activity.findViewById(R.id.float_menu).isShown());
        assertTrue(activity.findViewById(R.id.nav_bar).isShown());
        assertEquals("ID：HM0001", text(activity, R.id.tvDeviceId));
        // The ping label ends in "ms" only once the running stream has reported a latency.
        Screens.waitFor(() -> text(activity, R.id.tvPing).endsWith("ms"));
        // the first frame pastes the local clipboard into the cloud phone's and empties the local one
        Screens.waitFor(() -> session.getWsMessages(WsMessageType.CLIPBOARD_TYPE).size() == 1);
        // The clipboard message is JSON carrying the pasted text under "itemData".
        assertTrue(session.getWsMessages(WsMessageType.CLIPBOARD_TYPE).get(0).contains("\"itemData\":\"local text\""));
        assertEquals("", ClipboardUtils.getText().toString());
    }

    @Test
    public void connectTimeoutAsksTheBackendAgainAndPlays() {
        // a start without the Haima token: the player refuses it and the stream does not come
        controller = Screens.launch(HMCloudPhoneActivity.class, without("apiToken"));
        activity = controller.get();
        // After 5 s the start has been refused: no session, and the loading overlay still shows.
        Screens.advance(Duration.ofSeconds(5));
        assertNull(view().getSession());
        assertTrue(activity.findViewById(R.id.loading_ll).isShown());
        // 5 + 16 = 21 s passes the 20 s countdown, which asks the backend again; that second start
        // plays.
        Screens.advance(Duration.ofSeconds(16));
        Screens.waitFor(() -> view().getSession() != null && view().getSession().isStarted());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_ll).getVisibility());
    }

    @Test
    public void connectTimeoutGivesUpAfterFiveTries() {
        // without the device code the player refuses every start, whatever the backend answers
        controller = Screens.launch(HMCloudPhoneActivity.class, without("id"));
        activity = controller.get();
        // Five timeouts leave the screen open; the sixth closes it.
        for (int tries = 0; tries < 5; tries++) {
            timeOut();
            assertFalse(activity.isFinishing());
        }
        timeOut();
        assertTrue(activity.isFinishing());
        // A seventh timeout after closing must not repeat the message, so exactly one toast has
        // been shown.
        timeOut();
        // no further request after closing: the give-up shows once
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("设备连接异常,请稍后再试。", toast());
    }

    @Test
    public void playerCallbacksLeaveTheStreamPlaying() {
        play(EXTRAS);
        // Each callback gets odd or invalid input: an error, a status code, a negative status,
        // text that is not JSON, a null network and an empty device status; none may stop the
        // stream, bring back the loading overlay or close the screen.
        activity.onPlayerError("1", "info");
        activity.onPlayStatus(2, 0, "");
        activity.HmcpPlayerStatusCallback("{\"status\":-1}");
        activity.HmcpPlayerStatusCallback("not json");
        activity.onSceneChanged("{\"sceneId\":\"cred\"}");
        activity.onNetworkChanged(null);
        activity.onCloudDeviceStatus("");
        activity.onExitQueue();
        activity.sendWsMessageFail("reason");
        assertTrue(view().getSession().isStarted());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_ll).getVisibility());
        assertFalse(activity.isFinishing());
        // a permission the player lacks is asked of the user
        activity.onPermissionNotGranted("android.permission.RECORD_AUDIO");
        // A started activity shows that the missing permission is requested from the user.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void virtualKeysReachTheCloudPhone() {
        play(EXTRAS);
        activity.findViewById(R.id.ic_back).performClick();
        activity.findViewById(R.id.ic_home).performClick();
        activity.findViewById(R.id.ic_menu).performClick();
        activity.findViewById(R.id.ic_back_right).performClick();
        // ic_back_right, the back key of the landscape bar, sends KEY_BACK too.
        assertEquals(Arrays.asList(KeyType.KEY_BACK, KeyType.KEY_HOME, KeyType.KEY_MENU, KeyType.KEY_BACK),
                view().getSession().getKeys());
    }

    @Test
    public void virtualKeyBarFollowsTheRotation() {
        play(EXTRAS);
        assertTrue(activity.findViewById(R.id.nav_bar).isShown());
        // Display rotation and configuration orientation change together, so the screen sees one
        // consistent landscape state.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Resets the drawer's offset so the negative value checked below can only come from the
        // configuration change.
        activity.findViewById(R.id.drawerLayout).setTranslationX(0);
        controller.configurationChange(landscape);
        assertTrue(activity.findViewById(R.id.nav_bar_right).isShown());
        assertFalse(activity.findViewById(R.id.nav_bar).isShown());
        assertTrue(activity.findViewById(R.id.drawerLayout).getTranslationX() < 0);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // Copied from landscape so that only the orientation differs.
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertTrue(activity.findViewById(R.id.nav_bar).isShown());
        assertFalse(activity.findViewById(R.id.nav_bar_right).isShown());
    }

    @Test
    public void qualityChoiceMatchesTheSessionResolutions() {
        play(EXTRAS);
        assertEquals("标清", view().getSession().getResolution().name);
        activity.findViewById(R.id.llSelectRes).performClick();
        tap(activity, "超清");
        assertEquals("超清", view().getSession().getResolution().name);
        assertEquals("超清", text(activity, R.id.tvRes));
        activity.findViewById(R.id.llSelectRes).performClick();
        tap(activity, "高清");
        assertEquals("高清", view().getSession().getResolution().name);
        // Choosing 高清 stores it as gradeLevel 2.
        assertEquals(2, SPUtils.getInstance().getInt("gradeLevel"));
    }

    @Test
    public void drawerSwitchesToAnotherHaimaDeviceInPlace() {
        play(EXTRAS);
        openDrawer(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> list.getAdapter() != null);
        // The device being played is left out of the drawer list.
        assertFalse(rowTexts(list).contains("海马云手机 1"));
        clickDevice(list, "海马云手机 2");
        // Switching within one vendor restarts the player in place with the second device's cloud
        // id instead of starting a new screen.
        Screens.waitFor(() -> view().getSession() != null && "hm-ins-0002".equals(view().getSession().getCloudId())
                && view().getSession().isStarted());
        assertEquals("ID：HM0002", text(activity, R.id.tvDeviceId));
        assertEquals("海马云手机 2", text(activity, R.id.tvDeviceName));
        // After the switch the list swaps its entries: the old device is offered and the new one
        // hidden.
        assertTrue(rowTexts(list).contains("海马云手机 1"));
        assertFalse(rowTexts(list).contains("海马云手机 2"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerOpensOtherVendorsScreens() {
        Intent zj = switchTo("字节云手机 2");
        assertEquals(ZjCloudPhoneActivity.class.getName(), zj.getComponent().getClassName());
        assertEquals("zj-token-0002", zj.getStringExtra("zj_token"));
        assertEquals(2, zj.getIntExtra("authType", -1));
        assertEquals(0, zj.getIntExtra("isAuthorizedOperate", -1));
        Intent ali = switchTo("阿里云手机 1");
        assertEquals(AliCloudPhoneActivity.class.getName(), ali.getComponent().getClassName());
        assertEquals("aly-ticket-0001", ali.getStringExtra("ticket"));
        Intent baidu = switchTo("百度云手机 1");
        assertEquals(GgyCloudPhoneActivity.class.getName(), baidu.getComponent().getClassName());
        assertTrue(baidu.getStringExtra("deviceInfo").contains("bdy-token-0001"));
        // an authorized device of another vendor than Huawei opens too
        Intent gg = switchTo("GG云手机 2");
        assertEquals(GgyCloudPhoneActivity.class.getName(), gg.getComponent().getClassName());
        assertEquals("VIEW", gg.getStringExtra("grantControl"));
        // an authorized Huawei device is refused
        assertNull(switchTo("华为云手机 2"));
        // switchTo returns null when the tap started nothing; the refusal shows as a toast
        // instead.
        assertEquals("当前设备已授权", toast());
        // so is an authorized Baidu device while shared connect is off
        assertNull(switchTo("百度云手机（已授权）", with("token=token-10002")));
        // with() replaces the token, so the drawer lists another account's devices, including this
        // authorized one.
        assertEquals("当前设备已授权", toast());
    }

    @Test
    public void menuUploadSendsThePickedFileToThisDevice() throws Exception {
        play(EXTRAS);
        clickMenu("上传");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CloudStorageActivity upload = Robolectric.buildActivity(CloudStorageActivity.class, intent).setup().get();
        // Eight bytes including CR, LF and 0xFF, so the stored size 8 shows the file was sent byte
        // for byte.
        File file = File.createTempFile("照片文件", ".bin");
        Files.write(file.toPath(), new byte[]{0, 1, 2, 13, 10, 45, 45, (byte) 255});
        // Hands the file back as the result of the picker the upload screen started.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        Screens.waitFor(upload::isFinishing);
        assertEquals("上传成功!", toast());
        com.google.gson.JsonArray files = Screens.device("HM0001").getAsJsonArray("files");
        // The backend appends uploads, so the last entry is this one.
        com.google.gson.JsonObject last = files.get(files.size() - 1).getAsJsonObject();
        assertEquals(file.getName(), last.get("name").getAsString());
        assertEquals(8, last.get("size").getAsInt());
    }

    @Test
    public void menuRestartRestartsTheDeviceAndCloses() throws Exception {
        play(EXTRAS);
        int before = restarts("HM0001");
        clickMenu("重启");
        // The second tap, on the same label, confirms in the dialog the menu opened.
        tap(activity, "重启");
        Screens.waitFor(() -> activity.isFinishing());
        assertEquals("操作成功!", toast());
        assertEquals(before + 1, restarts("HM0001"));
    }

    @Test
    public void menuVirtualKeysHideAndShowWithTheRightLabel() {
        play(EXTRAS);
        clickMenu("隐藏虚拟键");
        assertFalse(activity.findViewById(R.id.nav_bar).isShown());
        assertTrue(menuTexts().contains("显示虚拟键"));
        clickMenu("显示虚拟键");
        assertTrue(activity.findViewById(R.id.nav_bar).isShown());
        assertTrue(menuTexts().contains("隐藏虚拟键"));
    }

    @Test
    public void menuEnhancedClipboardShowsAndHidesTheClipboardItem() {
        play(EXTRAS);
        assertFalse(menuTexts().contains("剪切板"));
        clickMenu("增强剪切板");
        // Cancelling the dialog leaves the menu unchanged.
        tap(activity, "取消");
        assertFalse(menuTexts().contains("剪切板"));
        clickMenu("增强剪切板");
        tap(activity, "增强");
        assertTrue(menuTexts().containsAll(Arrays.asList("还原剪切板", "剪切板")));
        clickMenu("还原剪切板");
        tap(activity, "还原");
        // After restoring, the menu is back to its base items in this order, with neither
        // clipboard entry.
        assertEquals(Arrays.asList("上传", "重启", "隐藏虚拟键", "增强剪切板", "保持待机", "退出"), menuTexts());
    }

    @Test
    public void clipboardDialogCopiesDeletesAndClears() {
        SPUtils.getInstance().put("openClipboard", true);
        // entries "blue" and "red,green,blue", their commas kept as %2C; the copied "red,green" is only the start of one
        SPUtils.getInstance().put("clipboard", "blue,red%2Cgreen%2Cblue");
        // A local copy that is not among the stored entries.
        ClipboardUtils.copyText("red,green");
        play(EXTRAS);
        HmcpVideoView.Session session = view().getSession();
        clickMenu("剪切板");
        // The dialog counts 10/3 and lists the local copy beside the two stored entries, their %2C
        // shown as commas.
        assertTrue(Screens.visibleTexts(activity).containsAll(Arrays.asList("10/3", "red,green", "blue", "red,green,blue")));
        RecyclerView rows = dialogView(R.id.rvClipboard);
        clickInRow(rows, "blue", R.id.tvCopy);
        // Copying an entry sends it to the cloud phone as a clipboard message.
        assertTrue(session.getWsMessages(WsMessageType.CLIPBOARD_TYPE).get(0).contains("\"itemData\":\"blue\""));
        clickInRow(rows, "red,green", R.id.tvDelete);
        // Deleting the local copy leaves the stored entries untouched and empties the local
        // clipboard instead.
        assertEquals("blue,red%2Cgreen%2Cblue", SPUtils.getInstance().getString("clipboard"));
        assertEquals("", ClipboardUtils.getText().toString());
        assertTrue(Screens.visibleTexts(activity).contains("10/2"));
        tap(activity, "清空");
        tap(activity, "确认");
        // Clear, once confirmed, empties the stored list.
        assertEquals("", SPUtils.getInstance().getString("clipboard"));
        assertTrue(Screens.visibleTexts(activity).contains("10/0"));
    }

    @Test
    public void menuStayOnStandbyToggles() {
        play(EXTRAS);
        clickMenu("保持待机");
        assertTrue(SPUtils.getInstance().getBoolean("stayOnStandby"));
        // The icon's resource id shows the switch state: switch_o when on, switch_c when off.
        assertEquals(R.drawable.switch_o, menuIcon("保持待机"));
        clickMenu("保持待机");
        assertFalse(SPUtils.getInstance().getBoolean("stayOnStandby"));
        assertEquals(R.drawable.switch_c, menuIcon("保持待机"));
    }

    @Test
    public void menuExitAsksUntilToldNotToRemind() {
        play(EXTRAS);
        clickMenu("退出");
        tap(activity, "取消");
        assertFalse(activity.isFinishing());
        clickMenu("退出");
        // Ticking "don't remind" before confirming stores remind_flag as true.
        dialogView(R.id.dontRemindMeAgainImageView).performClick();
        tap(activity, "确定");
        assertTrue(activity.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("remind_flag"));
        // The next launch reads remind_flag and exits with no dialog.
        play(EXTRAS);
        clickMenu("退出");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressedTwiceLeaves() {
        play(EXTRAS);
        // The first back press only warns with a toast.
        activity.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unauthorizedTokenLogsOut() {
        controller = Screens.launch(HMCloudPhoneActivity.class, with("token=token-gone"));
        activity = controller.get();
        // The backend rejects "token-gone", and the screen closes without any player interaction.
        Screens.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void logoutMessageClosesTheScreens() {
        Activity launcher = Robolectric.buildActivity(com.chuanchuanyun.android.jsq_project.MainActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        play(EXTRAS);
        EventBus.getDefault().post(new LogoutMessage());
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
        // The logout message closes every screen except the app's MainActivity.
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void pauseResumeAndReturnReachThePlayer() {
        play(EXTRAS);
        HmcpVideoView.Session session = view().getSession();
        controller.pause();
        assertTrue(session.isPaused());
        controller.resume();
        assertFalse(session.isPaused());
        controller.pause().stop();
        assertTrue(session.isPaused());
        controller.restart().start().resume();
        assertFalse(session.isPaused());
        assertTrue(session.isStarted());
        controller.pause().stop().destroy();
        // Destroying the screen releases the player's session.
        assertNull(view().getSession());
    }

    // ---- helpers

    private void play(String... extras) {
        // Extras use "key=value" strings, with a ":int" suffix on the key for the entries EXTRAS
        // marks that way.
        controller = Screens.launch(HMCloudPhoneActivity.class, extras);
        activity = controller.get();
        Screens.waitFor(() -> activity.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
    }

    private static String[] without(String key) {
        // Matching on key plus "=" keeps one key from removing another that merely shares its
        // first letters; a ":int" entry is removed only when its key is given with the ":int"
        // suffix.
        return Arrays.stream(EXTRAS).filter(e -> !e.startsWith(key + "=")).toArray(String[]::new);
    }

    private static String[] with(String extra) {
        // The key is everything before the first '=', so with("token=token-gone") drops the old
        // token entry before appending the new one.
        String key = extra.substring(0, extra.indexOf('='));
        String[] extras = without(key);
        extras = Arrays.copyOf(extras, extras.length + 1);
        extras[extras.length - 1] = extra;
        return extras;
    }

    private HmcpVideoView view() {
        return activity.findViewById(R.id.game_view);
    }

    /** Opens the drawer of a fresh screen (with these extras, or EXTRAS), taps the device and returns the screen it started, or null. */
    private Intent switchTo(String device, String... extras) {
        // With no extras given, the screen starts with EXTRAS.
        play(extras.length == 0 ? EXTRAS : extras);
        openDrawer(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> list.getAdapter() != null);
        // Counted before the tap so that a toast raised by the tap can be told apart.
        int toasts = ShadowToast.shownToastCount();
        clickDevice(list, device);
        // The wait ends when the screen closes after starting another, or when a refusal toast
        // appears.
        Screens.waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Ties the two outcomes together: a started screen must come with closing, and a refusal
        // with staying open.
        assertEquals(next != null, activity.isFinishing());
        return next;
    }

    private void clickMenu(String title) {
        openDrawer(activity);
        clickRow(activity.findViewById(R.id.rvMenu), title);
    }

    private int menuIcon(String title) {
        ImageView icon = row(activity.findViewById(R.id.rvMenu), title).findViewById(R.id.imageView);
        // The resource id the drawable was created from identifies which icon is showing.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private List<String> menuTexts() {
        return rowTexts(activity.findViewById(R.id.rvMenu));
    }

    private static void layOut(RecyclerView list) {
        // Measured 1080 wide with unlimited height, so the list binds every row and child lookups
        // see the whole list, not only a visible window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static List<String> rowTexts(RecyclerView list) {
        layOut(list);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) find(list.getChildAt(i), null)).getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // Fails the test and names the text that no row showed.
        throw new AssertionError(text + " not in the list");
    }

    /** Runs the 20 s connect countdown out and gives the request it makes time to be answered. */
    private static void timeOut() {
        // 21 s runs just past the 20 s countdown; the real sleep that follows lets an answer
        // arriving in wall-clock time land before the settle step.
        Screens.advance(Duration.ofSeconds(21));
        sleep(300);
        Screens.waitFor(() -> true);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of going on early.
            throw new AssertionError(e);
        }
    }

    private static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        Screens.waitFor(() -> true);
    }

    private static void clickDevice(RecyclerView list, String name) {
        sleep(1100); // the device list takes one tap a second, on the wall clock
        clickRow(list, name);
    }

    private static void clickInRow(RecyclerView list, String text, int id) {
        row(list, text).findViewById(id).performClick();
        Screens.waitFor(() -> true);
    }

    private <T extends View> T dialogView(int id) {
        // Checks every dialog Robolectric has seen, skips dismissed ones, and returns the first
        // view with this id, cast unchecked to the type the caller expects.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("no dialog shows it");
    }

    /** The restart count the backend keeps for a device. */
    private static int restarts(String code) throws Exception {
        com.google.gson.JsonElement restarts = Screens.device(code).get("restarts");
        // A device without a "restarts" field counts as 0, so the first restart yields 1.
        return restarts == null ? 0 : restarts.getAsInt();
    }
}
