package com.privilin.hmcp.enums;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the local network's state. Only a parameter type of HmcpPlayerListener; the stand-in reports none. */
public enum NetWorkState {
}
