package com.volcengine.cloudphone.apiservice;

/** Stand-in for the Volcengine vePhone SDK (not served): the clarity (video stream profile) of the session. */
public interface StreamProfileManager {
    void switchVideoStreamProfileId(int profileId);
}
