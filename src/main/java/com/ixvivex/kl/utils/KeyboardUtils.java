/*
 * Static helpers that show or hide the soft keyboard through the system InputMethodManager,
 * skipping the request when isActive already reports the wanted state.
 */
package com.ixvivex.kl.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 小键盘管理帮助累
 */
public class KeyboardUtils {

    public static void show(@NonNull Context context, @NonNull View view) {
        if (isActive(context)) {
            return;
        }

        InputMethodManager manager = getInputMethodManager(context);
        manager.showSoftInput(view, 0);
    }

    public static void hide(@NonNull Context context, @NonNull View view) {
        if (!isActive(context)) {
            return;
        }

        InputMethodManager manager = getInputMethodManager(context);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isActive(@NonNull Context context) {
        return getInputMethodManager(context).isActive();
    }

    public static InputMethodManager getInputMethodManager(@NonNull Context context) {
        // The cast is needed because getSystemService returns Object, and the lookup is repeated
        // on each call.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
