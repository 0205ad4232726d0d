/*
 * Robolectric tests that run DeviceControlImpl in its "ggyun" mode and check what a user would
 * see: the child views of the container it is given, and the latest toast. The first test runs
 * start, stop and start again on one control and counts the container's children after each step.
 * The second test puts its own data channel in place of the control's mDataChannel field before
 * sendFile runs, so how much the channel accepts is fixed by the test.
 */
package org.zendeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.DataChannel;
import org.zendeza.view.MySurfaceViewRenderer;

/** The WebRTC ("ggyun") path of DeviceControlImpl, as far as it runs without WebRTC's native library. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlImplTest {
    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards, so the file
     * written below never outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both callbacks ignore what they get, so these tests check results through the view hierarchy
     * and toasts.
     */
    private static final ApiCallback<String> CALLBACK = new ApiCallback<String>() {
        @Override
        public void onAPICallback(String output, int code) {
        }

        @Override
        public void onScreenChange(int pos) {
        }
    };

    @Test
    public void stoppingReleasesTheVideoViewSoAReconnectShowsOneView() {
        // setupActivity takes the activity through to resumed, so the container set as its content
        // is attached and can be found.
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        // startCloudPhone receives the container only by its id, so the container needs one;
        // generateViewId gives an id no other view is using.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        DeviceControlImpl control = new DeviceControlImpl(activity.getApplicationContext(), "ggyun", "{}");

        // The first start must put the video renderer at index 0 of the container.
        control.startCloudPhone(activity, container.getId(), CALLBACK, "127.0.0.1:1", "session-1", "{}", "");
        assertTrue(container.getChildAt(0) instanceof MySurfaceViewRenderer);
        control.stopGame();
        // Zero children shows that stopGame removed the renderer instead of only hiding it or
        // leaving it behind.
        assertEquals(0, container.getChildCount());
        control.startCloudPhone(activity, container.getId(), CALLBACK, "127.0.0.1:1", "session-1", "{}", "");
        // One child and not two: had the first renderer stayed, this second start would leave the
        // container with two views.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void aFileLargerThanTheChannelsSendBufferIsReportedAsFailed() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DeviceControlImpl control = new DeviceControlImpl(activity.getApplicationContext(), "ggyun", "{}");
        // WebRTC's channel refuses a message once its send buffer is full; nobody drains this one.
        control.mDataChannel = new DataChannel(0) {
            // A running total of the bytes accepted; it never goes down, because nothing here
            // drains the channel.
            private long buffered;

            @Override
            public State state() {
                return State.OPEN;
            }

            @Override
            public boolean send(Buffer buffer) {
                // The limit is 64 * 1024 = 65536 bytes. A single 102400-byte message is refused at
                // once; with smaller chunks, sends succeed until the total would go past 65536.
                if (buffered + buffer.data.remaining() > 64 * 1024) {
                    return false;
                }
                buffered += buffer.data.remaining();
                return true;
            }
        };
        File file = folder.newFile("photo.jpg");
        // 100 * 1024 = 102400 zero bytes. Only the size matters: it is larger than the 65536 bytes
        // the channel will take.
        Files.write(file.toPath(), new byte[100 * 1024]);

        control.sendFile(Uri.fromFile(file));

        // getTextOfLatestToast returns the text of the last toast shown, so this passes only if
        // sendFile noticed the refused send and showed the failure message.
        assertEquals("发送文件失败", ShadowToast.getTextOfLatestToast());
    }
}
