/*
 * Callback that receives the index of the newly selected item.
 */
package com.ixvivex.kl.widget.pick_view.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
