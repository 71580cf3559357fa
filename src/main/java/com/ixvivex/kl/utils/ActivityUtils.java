package com.ixvivex.kl.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the last resumed activity (set by KlApplication's lifecycle callbacks).
 */
public class ActivityUtils {
    private static WeakReference<Activity> sTopActivity;

    public static Activity getTopActivity() {
        return sTopActivity == null ? null : sTopActivity.get();
    }

    public static void setTopActivity(Activity activity) {
        sTopActivity = activity == null ? null : new WeakReference<>(activity);
    }
}
