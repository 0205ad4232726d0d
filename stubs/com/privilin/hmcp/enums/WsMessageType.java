package com.privilin.hmcp.enums;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the channel of a message sent with HmcpVideoView.sendWsMessage. */
public enum WsMessageType {
    CLIPBOARD_TYPE
}
