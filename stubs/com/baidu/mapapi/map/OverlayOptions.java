package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (a vendor renderer, not served): what is drawn over the map. */
public abstract class OverlayOptions {
}
