/*
 * Single callback that receives a numeric state and its message for each change.
 */
package io.flutter.plugins.huawei;

/**
 * Hears the Huawei cloud phone's state changes (code and message) that HWCloudPhoneActivity forwards.
 */
public interface CasListener {
    void onStateChange(int state, String msg);
}
