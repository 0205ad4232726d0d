package com.aliyun.wuying.aspsdk.aspengine.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aliyun.wuying.aspsdk.aspengine.IASPEngine;
import com.aliyun.wuying.aspsdk.aspengine.IRemoteResult;
import com.aliyun.wuying.aspsdk.aspengine.StandInASPEngine;

/**
 * Stand-in for the Aliyun ASP SDK's StreamView, the view that shows a cloud phone's screen and
 * holds its session (the SDK is not served; the session is StandInASPEngine). Rendering options
 * (texture view, desktop mode and gesture, scaling) have no effect on the stand-in's plain picture.
 */
public class StreamView extends FrameLayout {
    public enum ScaleType { FIT_STREAM_CONTENT, FILL_STREAM_VIEW }

    private final StandInASPEngine engine = new StandInASPEngine(this);

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IASPEngine getASPEngineDelegate() {
        return engine;
    }

    public IASPEngine getEngine() {
        return engine;
    }

    public void enableTextureView(boolean enable) {
    }

    public void enableDesktopMode(boolean enable) {
    }

    public void enableDesktopGesture(boolean enable) {
    }

    public void scaleStreamVideo(ScaleType type) {
    }

    public void enableSDKLoadCpdToStart(boolean enable) {
        engine.enableLoadCpdToStart(enable);
    }

    public void setVideoProfile(int width, int height, int profile, IRemoteResult result) {
        engine.setVideoProfile(width, height, profile);
    }

    public void setSurfaceRotation(int rotation) {
        engine.setSurfaceRotation(rotation);
    }

    /** Connects to the cloud phone whose instance id is under "id" and ticket under "ticket". */
    public void start(Bundle config) {
        engine.start(config);
    }

    public void dispose() {
        engine.dispose();
    }
}
