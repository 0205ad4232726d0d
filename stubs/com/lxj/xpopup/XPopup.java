package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** Replacement of XPopup's entry point (XPopup is not served): builds the popups the screens show. */
public class XPopup {

    public static class Builder {
        private final Context context;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        /** The view an attach list is shown below. */
        public Builder watchView(View view) {
            atView = view;
            return this;
        }

        /**
         * Returns the popup unchanged, dropping the watchView view, unlike XPopup, which gives the
         * popup the builder's settings.
         */
        public BasePopupView asCustom(BasePopupView popup) {
            return popup;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return new ConfirmPopupView(context, title, content, listener);
        }

        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return new AttachListPopupView(context, atView, data, iconIds, listener);
        }
    }
}
