package com.ixvivex.kuliaobase.toast;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Toast 工具：在主线程显示，新 Toast 取代上一个
 */
public class ToastUtils {

    private static Application sApplication;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void showShort(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        showText(text, Toast.LENGTH_LONG);
    }

    public static void showCustomShort(int layoutId) {
        show(inflate(layoutId), Toast.LENGTH_SHORT);
    }

    public static void showCustomLong(int layoutId) {
        show(inflate(layoutId), Toast.LENGTH_LONG);
    }

    @SuppressLint("ShowToast")
    private static void showText(CharSequence text, int duration) {
        run(() -> Toast.makeText(sApplication, text, duration));
    }

    public static void show(View view, int duration) {
        run(() -> {
            Toast toast = new Toast(sApplication);
            toast.setView(view);
            toast.setDuration(duration);
            return toast;
        });
    }

    private static View inflate(int layoutId) {
        return LayoutInflater.from(sApplication).inflate(layoutId, null);
    }

    private interface Maker {
        Toast make();
    }

    private static void run(Maker maker) {
        HANDLER.post(() -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = maker.make();
            sToast.show();
        });
    }
}
