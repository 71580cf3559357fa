/*
 * Shows short, long and custom toasts through ToastUtils, using the Application stored by init to
 * turn string resource ids into text. init must run before getInstance or any toast call.
 * getInstance returns one shared instance, created on first use.
 */
package com.ixvivex.kuliaobase.toast;

import android.app.Application;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Toast;

/**
 * 描述：吐丝管理器
 */

public class ToastManager {

    private static Application sApplication;

    public static void init(Application application) {
        // Once an Application is stored, later calls are ignored.
        if (sApplication == null) {
            sApplication = application;
            ToastUtils.init(application);
        }
    }

    private ToastManager() {
        checkInit();
    }

    public static ToastManager getInstance() {
        return Builder.MANAGER;
    }

    /**
     * The JVM builds this holder lazily and thread-safely on the first getInstance. If init has
     * not run, checkInit's exception surfaces during class initialization.
     */
    private static final class Builder {
        private static final ToastManager MANAGER = new ToastManager();
    }

    public void netWorkError() {
        shortToast("当前网络不可用，请稍后再试");
    }

    public void noMoreData() {
        shortToast("没有更多数据了");
    }

    public void loadDataFailed() {
        shortToast("加载数据失败");
    }

    public void shortToast(@StringRes int text) {
        shortToast(sApplication.getResources().getText(text));
    }

    public void shortToast(@NonNull CharSequence text) {
        toast(Toast.LENGTH_SHORT, text);
    }

    public void longToast(@StringRes int text) {
        longToast(sApplication.getResources().getText(text));
    }

    public void longToast(@NonNull CharSequence text) {
        toast(Toast.LENGTH_LONG, text);
    }

    public void toast(int duration, @StringRes int text) {
        toast(duration, sApplication.getResources().getText(text));
    }

    public void toast(int duration, @NonNull CharSequence text) {
        checkInit();
        // Any duration other than Toast.LENGTH_SHORT, including any other number, falls back to
        // the long toast.
        if (duration == Toast.LENGTH_SHORT)
            ToastUtils.showShort(text);
        else
            ToastUtils.showLong(text);
    }

    public void custom(@LayoutRes int layout) {
        custom(Toast.LENGTH_SHORT, layout);
    }

    public void custom(int duration, @LayoutRes int layout) {
        checkInit();
        if (duration == Toast.LENGTH_SHORT)
            ToastUtils.showCustomShort(layout);
        else
            ToastUtils.showCustomLong(layout);
    }

    public void custom(View view) {
        custom(view, Toast.LENGTH_SHORT);
    }

    public void custom(View view, int duration) {
        checkInit();
        // The duration goes to ToastUtils unchanged here, unlike the overloads above.
        ToastUtils.show(view, duration);
    }

    private void checkInit() {
        if (sApplication == null){
            throw new RuntimeException("请先初始化 ToastManager");
        }
    }
}
