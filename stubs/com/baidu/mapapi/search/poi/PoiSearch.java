package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's POI search (a vendor service, not served; no network). It
 * answers from a few places per city of assets/province.json: those whose name or address holds
 * the keyword, in the option's city unless cityLimit is off. The answer comes on the main thread;
 * getAllPoi() is null when nothing matches.
 */
public class PoiSearch {
    /** city, name, address, bd09 latitude, longitude */
    private static final String[][] PLACES = {
            {"北京市", "天安门", "北京市东城区东长安街", "39.915119", "116.403963"},
            {"北京市", "故宫博物院", "北京市东城区景山前街4号", "39.924091", "116.403414"},
            {"北京市", "北京西站", "北京市丰台区莲花池东路118号", "39.901066", "116.328073"},
            {"北京市", "北京大学", "北京市海淀区颐和园路5号", "39.998877", "116.316833"},
            {"上海市", "外滩", "上海市黄浦区中山东一路", "31.245105", "121.497377"},
            {"上海市", "东方明珠", "上海市浦东新区世纪大道1号", "31.245414", "121.506377"},
            {"上海市", "上海虹桥站", "上海市闵行区申贵路1500号", "31.200367", "121.327077"},
            {"广州市", "广州塔", "广州市海珠区阅江西路222号", "23.112223", "113.331084"},
            {"广州市", "广州南站", "广州市番禺区石壁街道", "22.994062", "113.276372"},
            {"广州市", "北京路步行街", "广州市越秀区北京路", "23.129163", "113.276036"},
            {"深圳市", "深圳北站", "深圳市龙华区致远中路28号", "22.616237", "114.036128"},
            {"深圳市", "世界之窗", "深圳市南山区深南大道9037号", "22.541018", "113.979413"},
            {"深圳市", "深圳湾公园", "深圳市南山区滨海大道", "22.518210", "113.951120"},
            {"武汉市", "黄鹤楼", "武汉市武昌区蛇山西山坡特1号", "30.551395", "114.309233"},
            {"武汉市", "武汉站", "武汉市洪山区白云路", "30.613220", "114.431062"},
            {"武汉市", "武汉大学", "武汉市武昌区八一路299号", "30.543803", "114.372338"},
    };

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        for (String[] p : PLACES) {
            boolean inCity = !option.cityLimit || p[0].equals(option.city) || p[0].equals(option.city + "市");
            if (inCity && !keyword.isEmpty() && (p[1].contains(keyword) || p[2].contains(keyword))) {
                found.add(new PoiInfo(p[1], p[2], new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]))));
            }
        }
        PoiResult result = new PoiResult(found.isEmpty() ? null : found);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
