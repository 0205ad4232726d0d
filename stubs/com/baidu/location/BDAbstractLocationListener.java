package com.baidu.location;

/** Stand-in for the Baidu location SDK (a vendor service, not served): receives the fixes of a LocationClient. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
