package com.lxj.xpopup.interfaces;

/** Replacement of XPopup's OnConfirmListener (XPopup is not served): the confirm button was tapped. */
public interface OnConfirmListener {
    void onConfirm();
}
