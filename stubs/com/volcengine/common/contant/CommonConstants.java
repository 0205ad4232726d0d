package com.volcengine.common.contant;

/** Stand-in for the Volcengine vePhone SDK (not served): the class the plug-in loader makes the core from. */
public class CommonConstants {
    public static final String CloudManagerImpl = "com.volcengine.common.innerapi.CloudManagerImpl";
}
