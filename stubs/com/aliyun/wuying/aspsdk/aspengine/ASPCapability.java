package com.aliyun.wuying.aspsdk.aspengine;

/**
 * Stand-in for the Aliyun ASP SDK's optional capabilities of a session.
 */
public enum ASPCapability {
    SUPPORT_NEW_DISPLAY_POLICY
}
