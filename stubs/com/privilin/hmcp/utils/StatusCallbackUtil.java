package com.privilin.hmcp.utils;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the keys of the JSON that HmcpPlayerListener.HmcpPlayerStatusCallback gets. */
public class StatusCallbackUtil {
    public static final String STATUS = "status";
}
