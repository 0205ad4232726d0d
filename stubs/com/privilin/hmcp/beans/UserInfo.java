package com.privilin.hmcp.beans;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): the user a stream is played for. */
public class UserInfo {
    public String userId;
    public String userToken;
}
