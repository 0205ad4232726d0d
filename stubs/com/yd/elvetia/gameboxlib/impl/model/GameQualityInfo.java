package com.yd.elvetia.gameboxlib.impl.model;

/**
 * Stand-in for the gameboxlib SDK's stream quality (the vendor SDK is not served).
 */
public class GameQualityInfo {
    private int bitRate;
    private int width;
    private int height;

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + bitRate;
    }
}
