package com.ixvivex.kl.utils;

import android.view.KeyEvent;

/**
 * Key handling helper of CustomTextView: it consumes no key.
 */
public class DynamicTextUtil {

    public void InitText() {
    }

    public boolean KeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
