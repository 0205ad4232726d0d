package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Replacement of XPopup's BasePopupView (XPopup is not served): the popup is this FrameLayout,
 * shown in a Dialog. onCreate runs once, when first shown; dismiss closes the dialog.
 */
public abstract class BasePopupView extends FrameLayout {
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Puts the popup's own views into this view; runs once, before onCreate. */
    protected abstract void initPopupContent();

    protected void onCreate() {
    }

    /** Lets a subclass place the dialog's window before it shows. */
    protected void onShowWindow(Window window) {
    }

    public BasePopupView show() {
        if (dialog == null) {
            initPopupContent();
            onCreate();
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        onShowWindow(dialog.getWindow());
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
