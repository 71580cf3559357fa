package com.ixvivex.kimui.util;

import android.app.Activity;

/**
 * Soft keyboard helpers of the chat UI; they hand on to blankj's KeyboardUtils.
 */
public final class KeyboardUtils {

    public interface OnSoftInputChangedListener
            extends com.blankj.utilcode.util.KeyboardUtils.OnSoftInputChangedListener {
    }

    private KeyboardUtils() {
    }

    public static void registerSoftInputChangedListener(Activity activity, OnSoftInputChangedListener listener) {
        com.blankj.utilcode.util.KeyboardUtils.registerSoftInputChangedListener(activity, listener);
    }

    public static void hideSoftInput(Activity activity) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(activity);
    }
}
