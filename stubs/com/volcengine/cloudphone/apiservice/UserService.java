package com.volcengine.cloudphone.apiservice;

/** Stand-in for the Volcengine vePhone SDK (not served): which user may control the pod. */
public interface UserService {
    void enableControl(String userId, boolean enable);
}
