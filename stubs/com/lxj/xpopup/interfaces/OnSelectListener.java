package com.lxj.xpopup.interfaces;

/** Replacement of XPopup's OnSelectListener (XPopup is not served): an attach list's item was picked. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
