package com.volcengine.androidcloud.common.pod;

import android.content.res.Configuration;

/**
 * Stand-in for the Volcengine vePhone SDK (not served): a pod rotation in degrees and the local
 * orientation it needs, as Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE (the same
 * values the screen passes to VePhoneEngine.rotate from onConfigurationChanged).
 */
public enum Rotation {
    ROTATION_0(0, Configuration.ORIENTATION_PORTRAIT),
    ROTATION_90(90, Configuration.ORIENTATION_LANDSCAPE),
    ROTATION_180(180, Configuration.ORIENTATION_PORTRAIT),
    ROTATION_270(270, Configuration.ORIENTATION_LANDSCAPE);

    public final int rotation;
    public final int orientation;

    Rotation(int rotation, int orientation) {
        this.rotation = rotation;
        this.orientation = orientation;
    }

    /** The rotation of the given degrees; any other value is taken as 0. */
    public static Rotation from(int rotation) {
        for (Rotation r : values()) {
            if (r.rotation == rotation) {
                return r;
            }
        }
        return ROTATION_0;
    }
}
