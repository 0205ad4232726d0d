package com.privilin.hmcp.enums;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the keys HmcpVideoView.sendKeyEvent sends to the cloud phone. */
public enum KeyType {
    KEY_BACK,
    KEY_HOME,
    KEY_MENU
}
