package com.ixvivex.kuliaobase.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 应用工具：Activity 栈与前后台状态，设备与版本信息
 */
public class AppUtils {

    private static Application sApplication;
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    private static int sStartedCount;

    public static void init(Application application) {
        // Once per Application (the host may make a new one in the same process): the stack follows it.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        ACTIVITIES.clear();
        sStartedCount = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.remove(activity);
                ACTIVITIES.addLast(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ACTIVITIES.remove(activity);
                ACTIVITIES.addLast(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }
        });
    }

    /** Activity 不为空且未结束、未销毁 */
    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** 没有处于 started 状态的 Activity 即为后台 */
    public static boolean isBackground() {
        return sStartedCount <= 0;
    }

    /** 栈顶（最近创建或恢复）的 Activity，没有时为 null */
    public static Activity getCurrentActivity() {
        return ACTIVITIES.isEmpty() ? null : ACTIVITIES.getLast();
    }

    public static List<Activity> getStackActivity() {
        return new ArrayList<>(ACTIVITIES);
    }

    public static int getStackSize() {
        return ACTIVITIES.size();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** 设备标识：ANDROID_ID，取不到时用首次生成并保存的 UUID */
    @SuppressLint("HardwareIds")
    public static String compatDeviceId() {
        String id = Settings.Secure.getString(sApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sApplication);
        id = sp.getString("device_uuid", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_uuid", id).apply();
        }
        return id;
    }

    /** wlan0 的 MAC 地址，取不到时为 "" */
    public static String getLocalMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || nif.getHardwareAddress() == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : nif.getHardwareAddress()) {
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** 系统版本，如 "10" */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 应用版本名 */
    public static String getVersionName() {
        try {
            return sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
