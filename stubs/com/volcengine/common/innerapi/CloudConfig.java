package com.volcengine.common.innerapi;

import android.view.ViewGroup;

import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

/**
 * Stand-in for the Volcengine vePhone SDK (not served): the start parameters the core plays with,
 * filled by PhonePlayConfig.Builder.
 */
public class CloudConfig {
    public String userId;
    public String accountId;
    public ViewGroup container;
    public String ak;
    public String sk;
    public String token;
    public int videoStreamProfileId;
    public int videoRenderMode;
    public int remoteWindowWidth;
    public int remoteWindowHeight;
    public String productId;
    public int autoRecycleTime;
    public IStreamListener streamListener;
    public boolean enableVibrator;
    public String podId;

    /** The application the session belongs to: the product id. */
    public String getAppId() {
        return productId;
    }
}
