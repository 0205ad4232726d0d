package com.volcengine.androidcloud.common.model;

/** Stand-in for the Volcengine vePhone SDK (not served): the pod's screen rotation in degrees (0, 90, 180, 270). */
public class RotationState {
    public int rotation;

    public RotationState(int rotation) {
        this.rotation = rotation;
    }
}
