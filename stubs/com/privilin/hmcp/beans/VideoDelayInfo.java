package com.privilin.hmcp.beans;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the measured delay of the stream, in milliseconds. */
public class VideoDelayInfo {
    private final int netDelay;

    public VideoDelayInfo(int netDelay) {
        this.netDelay = netDelay;
    }

    public int getNetDelay() {
        return netDelay;
    }
}
