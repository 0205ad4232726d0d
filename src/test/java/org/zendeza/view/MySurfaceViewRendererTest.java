/*
 * Robolectric test of where MySurfaceViewRenderer puts a touch. It places the renderer inside a
 * padded parent, so the view's position in the parent differs from its own size, and it delivers a
 * touch in view coordinates. It then reads the bytes of the message the view handed to a data
 * channel that records every message. The expected numbers show that the touch is scaled by the
 * view's own 720 x 1280 size, without the parent's size or the padding offset.
 */
package org.zendeza.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.DataChannel;
import org.zendeza.ApiCallback;

/** The video view of the WebRTC path: touches go to the phone over the data channel. */
@RunWith(RobolectricTestRunner.class)
public class MySurfaceViewRendererTest {

    @Test
    public void aTouchIsScaledByTheViewsOwnSizeWhenItSitsOffsetInItsParent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The buffers in the order they were sent. They are kept as given, and the checks below
        // use absolute gets, which do not depend on the buffer's position.
        List<ByteBuffer> sent = new ArrayList<>();
        // The cast picks the constructor that takes an ApiCallback<String>; the test passes none.
        MySurfaceViewRenderer view = new MySurfaceViewRenderer(activity, (ApiCallback<String>) null);
        // A channel that accepts every message and only records it.
        view.setDataChannel(new DataChannel(0) {
            @Override
            public boolean send(Buffer buffer) {
                sent.add(buffer.data);
                return true;
            }
        });
        FrameLayout parent = new FrameLayout(activity);
        // In an exactly 820 x 1320 parent, padding of 100 on the left and 40 on top gives the
        // MATCH_PARENT child 720 x 1280, placed at (100, 40).
        parent.setPadding(100, 40, 0, 0);
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.measure(View.MeasureSpec.makeMeasureSpec(820, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1320, View.MeasureSpec.EXACTLY));
        // Until measure and layout have run, the view's width and height are 0, and a scale based
        // on them would have nothing to work with.
        parent.layout(0, 0, 820, 1320);

        // The view is 720 x 1280, the size of the phone's frame: its centre is the phone's centre.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 640, 0));

        // The first message is the one for ACTION_DOWN.
        ByteBuffer touch = sent.get(0);
        // Byte 0 must be 2, with x as an int at offset 10 and y at offset 14. 360 * 720 / 720 =
        // 360 shows the view's own size was used. Scaling by the parent's width would give 360 *
        // 720 / 820 ≈ 316, and taking off the padding would give 260 and 600.
        assertEquals(2, touch.get(0));
        assertEquals(360, touch.getInt(10));
        assertEquals(640, touch.getInt(14));
    }
}
