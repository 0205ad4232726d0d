package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Baidu map SDK's MapView (a vendor renderer, not served): a plain view that
 * shows, as text, the map's centre and zoom and its markers.
 */
public class MapView extends FrameLayout {
    private final TextView text;
    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        text = new TextView(context);
        text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    void showMap() {
        MapStatus status = map.getMapStatus();
        StringBuilder s = new StringBuilder("centre " + status.target + ", zoom " + status.zoom);
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof MarkerOptions) s.append("\nmarker ").append(((MarkerOptions) o).getPosition());
        }
        text.setText(s);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
