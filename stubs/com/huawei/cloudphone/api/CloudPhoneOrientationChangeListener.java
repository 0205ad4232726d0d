package com.huawei.cloudphone.api;

/**
 * Stand-in for the Huawei cloud-phone SDK's listener of the cloud phone's orientation (0 portrait, 8 landscape).
 */
public interface CloudPhoneOrientationChangeListener {
    void onOrientationChange(int orientation);
}
