package com.privilin.hmcp.beans;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): a message from the cloud phone. Only a parameter type of HmcpPlayerListener; the stand-in sends none. */
public class Message {
}
