package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu map SDK's geocoder (a vendor service, not served); the app asks it nothing. */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
