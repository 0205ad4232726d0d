package com.volcengine.androidcloud.common.log;

/** Stand-in for the Volcengine vePhone SDK (not served): where a log setting comes from. */
public enum AcLogConfigSource {
    CompileConfig
}
