package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's POI search (a vendor service, not served); never delivered. */
public class PoiDetailResult extends SearchResult {
}
