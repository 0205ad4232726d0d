package com.huawei.cloudphone.api;

/**
 * Stand-in for the Huawei cloud-phone SDK's entry point (the SDK is not served; see StandInCloudPhone).
 */
public class CloudPhoneManager {
    public static ICloudPhone createCloudPhoneInstance() {
        return new StandInCloudPhone();
    }
}
