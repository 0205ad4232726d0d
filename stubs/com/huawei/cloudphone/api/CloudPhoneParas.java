package com.huawei.cloudphone.api;

/**
 * Stand-in for the Huawei cloud-phone SDK's parameter types.
 */
public class CloudPhoneParas {
    public enum DisplayMode { DISPLAY_MODE_FILL }

    public enum DevType { DEV_PHONE }
}
