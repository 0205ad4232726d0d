package com.baidu.location;

/** Stand-in for the Baidu location SDK (a vendor service, not served): what a LocationClient reports. */
public class LocationClientOption {
    String coorType = "bd09ll";
    boolean needAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
