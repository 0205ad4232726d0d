package com.volcengine.androidcloud.common.model;

/** Stand-in for the Volcengine vePhone SDK (not served; it commands remote phones): statistics of the received stream. Only a parameter type of IStreamListener; the stand-in reports none. */
public class StreamStats {
}
