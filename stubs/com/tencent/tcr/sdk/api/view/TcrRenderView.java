package com.tencent.tcr.sdk.api.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tencent.tcr.sdk.api.TcrSession;

/**
 * Stand-in for Tencent's TCR render view (the SDK is not served and the remote video cannot be
 * had): a plain black view that records the rotation asked for.
 */
public class TcrRenderView extends View {
    private VideoRotation rotation = VideoRotation.ROTATION_0;
    private boolean released;

    public TcrRenderView(Context context, TcrSession session) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setVideoRotation(VideoRotation rotation) {
        this.rotation = rotation;
    }

    public VideoRotation getVideoRotation() {
        return rotation;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public enum VideoRotation {
        ROTATION_0,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270
    }

    public enum TcrRenderViewType {
        SURFACE
    }
}
