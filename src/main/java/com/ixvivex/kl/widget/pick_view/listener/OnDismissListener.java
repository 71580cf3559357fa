/*
 * Callback invoked with an arbitrary Object when something is dismissed.
 */
package com.ixvivex.kl.widget.pick_view.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
