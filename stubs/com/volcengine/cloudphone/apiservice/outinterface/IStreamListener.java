package com.volcengine.cloudphone.apiservice.outinterface;

import com.volcengine.androidcloud.common.model.RotationState;
import com.volcengine.androidcloud.common.model.StreamStats;
import com.volcengine.cloudcore.common.mode.LocalStreamStats;
import com.volcengine.cloudcore.common.mode.StreamType;

/** Stand-in for the Volcengine vePhone SDK (not served): the stream's events. Called on the main thread. */
public interface IStreamListener {
    void onFirstAudioFrame(String podId);

    void onFirstRemoteVideoFrame(String podId);

    void onStreamStarted();

    void onStreamPaused();

    void onStreamResumed();

    void onStreamStats(StreamStats stats);

    void onLocalStreamStats(LocalStreamStats stats);

    void onStreamConnectionStateChanged(int state);

    void onStreamReady(int code, StreamType streamType);

    void onDetectDelay(long ping);

    void onRotation(RotationState rotationState);

    void onPodExit(int errorCode, String msg);

    void onNetworkQuality(int quality);
}
