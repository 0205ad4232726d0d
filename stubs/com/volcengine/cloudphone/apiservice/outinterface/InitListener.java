package com.volcengine.cloudphone.apiservice.outinterface;

/** Stand-in for the Volcengine vePhone SDK (not served): the outcome of loading the core. */
public interface InitListener {
    void initSuccess();

    void initFail(int code, String msg);
}
