package com.privilin.hmcp.beans;

import java.util.List;

/** Stand-in for the Haima cloud-phone SDK (not served; it commands remote phones): a clipboard message for the cloud phone, sent as JSON over the CLIPBOARD_TYPE channel. */
public class ClipBoardData {
    public List<ClipBoardItemData> data;
    public int dataType;
    public String code;
}
