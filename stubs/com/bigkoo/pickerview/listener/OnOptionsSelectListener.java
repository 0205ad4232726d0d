package com.bigkoo.pickerview.listener;

import android.view.View;

/** Replacement of Android-PickerView's OnOptionsSelectListener (not served): the picked position on each level. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
