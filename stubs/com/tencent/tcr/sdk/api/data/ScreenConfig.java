package com.tencent.tcr.sdk.api.data;

/**
 * Stand-in for Tencent's TCR screen configuration event data (the SDK is not served).
 */
public class ScreenConfig {
    public int screenWidth;
    public int screenHeight;
    public String degree;
}
