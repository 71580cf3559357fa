/*
 * Items implement this to return the text shown for them.
 */
package com.ixvivex.kl.widget.pick_view.listener;

/**
 * 达到兼容String类型的选择器的作用
 */
public interface IPickerViewData {

    String getPickerViewText();

}
