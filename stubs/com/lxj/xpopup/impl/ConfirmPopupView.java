package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Replacement of XPopup's ConfirmPopupView (XPopup is not served): title, content, a cancel
 * button that closes and a confirm button that closes and calls the listener. Built in code.
 */
public class ConfirmPopupView extends CenterPopupView {
    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener listener;
    private CharSequence cancelText = "取消";
    private CharSequence confirmText = "确定";

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, OnConfirmListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        cancelText = text;
        return this;
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        confirmText = text;
        return this;
    }

    /**
     * 0 in this stub, and nothing is inflated because initPopupContent builds the views in code;
     * XPopup's ConfirmPopupView returns its confirm layout.
     */
    @Override
    protected int getImplLayoutId() {
        return 0;
    }

    @Override
    protected void initPopupContent() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(40, 40, 40, 20);
        TextView titleView = text(R.id.xpopup_title, title, Color.BLACK);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        box.addView(titleView);
        box.addView(text(R.id.xpopup_content, content, Color.DKGRAY));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        TextView cancel = text(R.id.xpopup_cancel, cancelText, Color.GRAY);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = text(R.id.xpopup_confirm, confirmText, Color.rgb(0x1E, 0x6F, 0xD9));
        confirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        box.addView(buttons);
        addView(box);
    }

    private TextView text(int id, CharSequence s, int color) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(20, 20, 20, 20);
        return view;
    }
}
