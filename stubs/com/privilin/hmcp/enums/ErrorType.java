package com.privilin.hmcp.enums;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the kind of a player error. Only a parameter type of HmcpPlayerListener; the stand-in reports none. */
public enum ErrorType {
}
