/*
 * Callbacks a video view raises for its first rendered frame, resolution and rotation changes, and
 * touch input in two forms.
 */
package elvetia.gamebox;

import android.view.MotionEvent;

public interface VideoViewListener {
    void onFirstFrameRendered();

    void onVideoResolutionChanged(int videoWidth, int videoHeight, int surfaceRotation);

    void onTouchEvent(MotionEvent event, boolean actionTime);

    void onTouchEvent(int action, int pointerNum, int[] pointerIds, int[] xList, float[] yList);
}
