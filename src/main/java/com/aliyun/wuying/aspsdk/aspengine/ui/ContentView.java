/*
 * FrameLayout that hands generic motion events, such as hover or scroll, to the StreamView owning
 * its motion listener.
 */
package com.aliyun.wuying.aspsdk.aspengine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ContentView extends FrameLayout {

    public ContentMotionListener motionListener = null;

    public ContentView(Context context) {
        super(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // With no listener the event is still reported as consumed.
        if (motionListener != null) {
            // The listener is expected to be a StreamView.StreamViewMotionHandler, whose
            // streamView performs the handling.
            final StreamView.StreamViewMotionHandler handler = (StreamView.StreamViewMotionHandler) motionListener;

            return handler.streamView.toContentGenericMotionEvent(event);
        }
        return true;
    }
}
