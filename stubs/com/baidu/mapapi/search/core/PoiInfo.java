package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's search results (a vendor service, not served): one place. */
public class PoiInfo {
    public String name;
    public LatLng location;
    private final String address;

    public PoiInfo(String name, String address, LatLng location) {
        this.name = name;
        this.address = address;
        this.location = location;
    }

    public String getAddress() {
        return address;
    }
}
