package com.volcengine.cloudphone.apiservice;

import com.volcengine.cloudcore.common.mode.CameraId;
import com.volcengine.cloudcore.common.mode.LocalVideoStreamDescription;
import com.volcengine.cloudphone.apiservice.outinterface.RemoteCameraRequestListener;

import java.util.List;

/** Stand-in for the Volcengine vePhone SDK (not served): sending a local camera to the pod. */
public interface CameraManager {
    void setRemoteRequestListener(RemoteCameraRequestListener listener);

    void setVideoEncoderConfig(List<LocalVideoStreamDescription> descriptions);

    void startVideoStream(CameraId cameraId);

    void stopVideoStream();
}
