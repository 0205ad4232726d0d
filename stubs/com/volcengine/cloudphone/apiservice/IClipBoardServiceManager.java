package com.volcengine.cloudphone.apiservice;

import android.content.ClipData;

/** Stand-in for the Volcengine vePhone SDK (not served): the pod's clipboard. */
public interface IClipBoardServiceManager {
    void sendClipBoardMessage(ClipData clipData);
}
