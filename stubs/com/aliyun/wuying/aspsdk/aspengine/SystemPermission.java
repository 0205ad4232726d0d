package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's system permissions that a session asks the app for.
 */
public enum SystemPermission {
    CAMERA
}
