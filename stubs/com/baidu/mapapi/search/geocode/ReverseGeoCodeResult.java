package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's geocoder (a vendor service, not served): a reverse geocode's answer. */
public class ReverseGeoCodeResult extends SearchResult {
}
