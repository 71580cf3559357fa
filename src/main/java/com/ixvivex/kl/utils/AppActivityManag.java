package com.ixvivex.kl.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Remembers the screens of a multi-step flow so the last step can close the earlier ones.
 */
public class AppActivityManag {
    private static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        Iterator<Activity> it = sActivities.iterator();
        while (it.hasNext()) {
            Activity old = it.next();
            if (old.isFinishing() || old.isDestroyed()) {
                it.remove();
            }
        }
        sActivities.add(activity);
    }

    public static void finishSingleActivityByClass(Class<?> cls) {
        Iterator<Activity> it = sActivities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass() == cls) {
                it.remove();
                activity.finish();
            }
        }
    }
}
