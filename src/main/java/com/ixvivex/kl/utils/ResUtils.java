/*
 * Resolves drawables, colors and strings through the application context from Utils.getApp(), so
 * callers need no Context; theme-aware resource calls are used where the API level provides them.
 */
package com.ixvivex.kl.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.blankj.utilcode.util.Utils;

public final class ResUtils {

    public static Drawable getDrawable(int id) {
        // API 21 and up passes the application theme, so theme attributes inside the drawable
        // resolve; older versions use the untheme'd call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Utils.getApp().getApplicationContext().getResources()
                    .getDrawable(id, Utils.getApp().getApplicationContext().getTheme());
        } else {
            return Utils.getApp().getApplicationContext().getResources().getDrawable(id);
        }
    }

    public static int getColor(int id) {
        // The themed getColor exists from API 23; below that, the color resolves without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Utils.getApp().getApplicationContext().getResources()
                    .getColor(id, Utils.getApp().getApplicationContext().getTheme());
        } else {
            return Utils.getApp().getApplicationContext().getResources().getColor(id);
        }
    }

    public static String getString(int id) {
        return Utils.getApp().getApplicationContext().getString(id);
    }
}
