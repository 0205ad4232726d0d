package com.volcengine.cloudcore.common.mode;

/** Stand-in for the Volcengine vePhone SDK (not served): the local camera the pod asks for. */
public enum CameraId {
    FRONT,
    BACK
}
