/*
 * Tests that open CloudStorageActivity with a token and device codes, then answer the activity it
 * started on opening with RESULT_OK and a file URI through receiveResult. When a calling activity
 * is set, the screen must hand the file back as its result and upload nothing; without one, the
 * backend's answer decides, so an unknown device shows a toast with its code and an expired token
 * shows up as a logout call in the MethodChannel log.
 */
package io.flutter.plugins.upload;

import static com.htyun.yunsj.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.htyun.yunsj.Screens;

import io.flutter.plugins.baidu.GgyCloudPhoneActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The upload screen's answers to a picked file, by who started it and what the backend says. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageActivityTest {

    @Test
    public void aCallerWaitingForTheFileGetsItAndNothingIsSent() throws Exception {
        // A real temporary file gives a URI the result can carry back.
        Uri file = Uri.fromFile(File.createTempFile("kept", ".txt"));
        CloudStorageActivity upload = pick("token-10001", "bdy-ins-0002", file, true);
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals(file, shadowOf(upload).getResultIntent().getData());
        // The pause and idle give any background upload time to land before checking that device
        // BD0002 holds no files.
        Thread.sleep(500);
        Screens.idle();
        assertNull(Screens.device("BD0002").get("files"));
    }

    @Test
    public void aRefusedUploadShowsWhyOrLogsOut() throws Exception {
        Uri file = Uri.fromFile(File.createTempFile("refused", ".txt"));
        // No started-for-result caller here, so the pick goes to the backend, which refuses the
        // code hw-ins-1001 and the toast names it.
        CloudStorageActivity upload = pick("token-10001", "hw-ins-1001", file, false);
        Screens.waitFor(upload::isFinishing);
        assertEquals("设备不存在: hw-ins-1001", toast());

        upload = pick("token-expired", "hm-ins-0001", file, false);
        Screens.waitFor(upload::isFinishing);
        // The expired token is seen only as a MethodChannel log entry starting with
        // "logout.logout(".
        assertTrue(ShadowLog.getLogsForTag("MethodChannel").stream().anyMatch(l -> l.msg.startsWith("logout.logout(")));
    }

    /** Opens the upload screen as a menu does, or for a result, and picks the file. */
    private static CloudStorageActivity pick(String token, String codes, Uri file, boolean forResult) {
        CloudStorageActivity upload = Screens.launch(CloudStorageActivity.class, "token=" + token, "codes=" + codes).get();
        // The calling activity is set before the result arrives, so the screen treats this as a
        // start for result.
        if (forResult) {
            shadowOf(upload).setCallingActivity(new ComponentName(upload, GgyCloudPhoneActivity.class));
        }
        // getNextStartedActivity is the intent the screen started when it opened; it is answered
        // with RESULT_OK and the file as data.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
        return upload;
    }
}
