/*
 * Builds a vertical list of tappable text rows, each with an optional left icon, and places the
 * dialog just below atView.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Replacement of XPopup's AttachListPopupView (XPopup is not served): a list of items shown
 * below the watched view; a tap closes it and reports the item's index and text.
 */
public class AttachListPopupView extends BasePopupView {
    private final View atView;
    private final String[] data;
    private final int[] iconIds;
    private final OnSelectListener listener;

    public AttachListPopupView(Context context, View atView, String[] data, int[] iconIds, OnSelectListener listener) {
        super(context);
        this.atView = atView;
        this.data = data;
        this.iconIds = iconIds;
        this.listener = listener;
    }

    @Override
    protected void initPopupContent() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < data.length; i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(data[i]);
            item.setTextColor(Color.BLACK);
            item.setTextSize(16);
            item.setPadding(40, 24, 40, 24);
            if (iconIds != null && i < iconIds.length) {
                item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            }
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onSelect(index, data[index]);
            });
            list.addView(item);
        }
        addView(list);
    }

    @Override
    protected void onShowWindow(Window window) {
        if (atView == null) return;
        int[] at = new int[2];
        atView.getLocationOnScreen(at);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = at[0];
        // A view at (100, 300) and 50 tall puts the list's top-left corner at (100, 350).
        params.y = at[1] + atView.getHeight();
        window.setAttributes(params);
    }
}
