package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu map SDK's POI search (a vendor service, not served): receives its answers. */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
