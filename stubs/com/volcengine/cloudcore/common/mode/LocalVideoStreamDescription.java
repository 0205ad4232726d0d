package com.volcengine.cloudcore.common.mode;

/** Stand-in for the Volcengine vePhone SDK (not served): the encoder settings of the local camera stream. */
public class LocalVideoStreamDescription {
    public final int width;
    public final int height;
    public final int frameRate;
    public final int maxBitrate;
    public final int minBitrate;

    public LocalVideoStreamDescription(int width, int height, int frameRate, int maxBitrate, int minBitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.maxBitrate = maxBitrate;
        this.minBitrate = minBitrate;
    }
}
