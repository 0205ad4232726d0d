package com.volcengine.cloudcore.common.mode;

/** Stand-in for the Volcengine vePhone SDK (not served; it commands remote phones): statistics of the streams sent from this device. Only a parameter type of IStreamListener; the stand-in reports none. */
public class LocalStreamStats {
}
