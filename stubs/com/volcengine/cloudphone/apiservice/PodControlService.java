package com.volcengine.cloudphone.apiservice;

/** Stand-in for the Volcengine vePhone SDK (not served): settings of the pod itself. */
public interface PodControlService {
    /** Seconds without input after which the pod is recycled; the callback gets (result code, seconds). */
    void setAutoRecycleTime(int seconds, SetAutoRecycleTimeCallback callback);

    /** 0 hides the pod's own navigation bar, 1 shows it. */
    void setNavBarStatus(int status);

    interface SetAutoRecycleTimeCallback {
        void onResult(int code, long seconds);
    }
}
