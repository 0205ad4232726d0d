package com.volcengine.cloudphone.apiservice;

import com.volcengine.cloudcore.common.mode.LocalAudioStreamError;
import com.volcengine.cloudcore.common.mode.LocalAudioStreamState;

/** Stand-in for the Volcengine vePhone SDK (not served): sending the local microphone to the pod. */
public interface AudioService {
    void setAudioControlListener(AudioControlListener listener);

    void startSendAudioStream();

    void stopSendAudioStream();

    /** The pod's requests for the microphone, and audio state changes. */
    interface AudioControlListener {
        void onRemoteAudioStartRequest();

        void onRemoteAudioStopRequest();

        void onAudioPlaybackDeviceChanged(int audioPlaybackDevice);

        void onRemoteAudioPlaybackVolumeChanged(int cloudVolume);

        void onLocalAudioStateChanged(LocalAudioStreamState state, LocalAudioStreamError error);
    }
}
