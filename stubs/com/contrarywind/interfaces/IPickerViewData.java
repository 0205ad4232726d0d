package com.contrarywind.interfaces;

/** Replacement of Android-PickerView's IPickerViewData (not served): the text a picker shows for an item. */
public interface IPickerViewData {
    String getPickerViewText();
}
