package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (a vendor renderer, not served): an overlay added to the map. */
public class Overlay {
}
