/*
 * Callback that receives a View through its single customLayout method.
 */
package com.ixvivex.kl.widget.pick_view.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
