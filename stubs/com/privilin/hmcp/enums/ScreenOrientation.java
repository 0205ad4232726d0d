package com.privilin.hmcp.enums;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the orientation a stream starts in (play Bundle key "orientation"). */
public enum ScreenOrientation {
    PORTRAIT
}
