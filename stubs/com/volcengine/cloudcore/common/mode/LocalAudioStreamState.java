package com.volcengine.cloudcore.common.mode;

/** Stand-in for the Volcengine vePhone SDK (not served; it commands remote phones): the state of the local audio stream. Only a parameter type of AudioService.AudioControlListener; the stand-in reports none. */
public enum LocalAudioStreamState {
}
