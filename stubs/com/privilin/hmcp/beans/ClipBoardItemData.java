package com.privilin.hmcp.beans;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): one clipboard entry sent to the cloud phone. */
public class ClipBoardItemData {
    public String itemType;
    public String itemData;
}
