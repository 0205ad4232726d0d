package com.volcengine.cloudphone.apiservice.outinterface;

/** Stand-in for the Volcengine vePhone SDK (not served): told once the core is loaded. */
public interface ICloudCoreManagerStatusListener {
    void onInitialed();

    void onPrepared();
}
