package com.volcengine.cloudcore.common.mode;

/** Stand-in for the Volcengine vePhone SDK (not served): which part of the stream is meant. */
public enum StreamType {
    AUDIO,
    VIDEO,
    BOTH
}
