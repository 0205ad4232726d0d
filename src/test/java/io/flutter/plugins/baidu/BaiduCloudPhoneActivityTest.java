/*
 * Checks that BaiduCloudPhoneActivity builds its play container from the caller's extras and
 * closes when a LogoutMessage is posted on the default EventBus.
 */
package io.flutter.plugins.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.htyun.yunsj.R;
import com.htyun.yunsj.Screens;

import io.flutter.plugins.upload.LogoutMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** BaiduCloudPhoneActivity, opened by the Aliyun screen for a baiduyun device. */
@RunWith(RobolectricTestRunner.class)
public class BaiduCloudPhoneActivityTest {

    @Test
    public void opensWithTheCallersExtrasAndClosesOnLogout() {
        // The extras use the same key=value form, with :int typed entries, as those of the Aliyun
        // screen's device switch.
        ActivityController<BaiduCloudPhoneActivity> controller = Screens.launch(BaiduCloudPhoneActivity.class,
                "token=token-10001", "code=bdy-ins-0001", "id=BD0001", "deviceName=百度云手机 1", "icon=",
                "uphoneId=9101", "grantControl=CONTROL", "isAuthorizedOperate:int=1", "authType:int=0");
        BaiduCloudPhoneActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.play_container));
        assertFalse(activity.isFinishing());
        // The screen must already be finishing when post returns.
        EventBus.getDefault().post(new LogoutMessage());
        assertTrue(activity.isFinishing());
        // Drives the rest of the lifecycle so the screen is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
