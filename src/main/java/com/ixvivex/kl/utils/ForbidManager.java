/*
 * Handles HTTP 401 responses. If the app is in the foreground and has a current activity, it
 * notifies every registered ForbidListener and then routes to the forbid screen with the error
 * text, unless that screen is already showing. The singleton comes from a holder class, and the
 * listener list is static, so all callers share it.
 */
package com.ixvivex.kl.utils;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvivex.kl.registered.LoginActivity;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * 处理接口返回401错误，提醒用户。
 */
public class ForbidManager {

    public static final int FORBID_CODE = 401;
    public static final String FORBID_PATH = "/user/compat/forbid";

    /**
     * Static and unsynchronized; addListener keeps at most one entry per listener.
     */
    private static final List<ForbidListener> sListenerList = new ArrayList<>();

    private ForbidManager() {
    }

    public static ForbidManager getInstance() {
        return Builder.MANAGER;
    }

    /**
     * Holder class: MANAGER is created through class initialization on the first getInstance call.
     */
    private static final class Builder {

        private static final ForbidManager MANAGER = new ForbidManager();
    }

    public void addListener(ForbidListener listener) {
        if (listener == null) {
            return;
        }
        if (sListenerList.contains(listener)) {
            return;
        }
        sListenerList.add(listener);
    }

    public void removeListener(ForbidListener listener) {
        if (listener == null) {
            return;
        }
        if (sListenerList.contains(listener)) {
            sListenerList.removeAll(Collections.singleton(listener));
        }
    }

    /**
     * 显示401禁止弹窗
     */
    public void showForbidDialog(Response response) {
        if (response == null) {
            return;
        }
        if (response.code() != FORBID_CODE) {
            return;
        }
        if (AppUtils.isBackground()) {
            return;
        }
        if (AppUtils.getCurrentActivity() == null) {
            return;
        }
        // Listeners are notified even when the screen is skipped below because it is already open.
        if (!sListenerList.isEmpty()) {
            for (ForbidListener listener : sListenerList) {
                listener.next();
            }
        }
        // 界面已经在弹窗，不再显示
        Route annotation = AppUtils.getCurrentActivity().getClass().getAnnotation(Route.class);
        if (annotation != null && annotation.path().equals(FORBID_PATH)) {
            return;
        }
        // 是否处于登录界面
        boolean isLoginUi = AppUtils.getCurrentActivity().getClass() == LoginActivity.class;
        Bundle bundle = new Bundle();
        // Starts from the HTTP status message. The error body text replaces it when it can be
        // read; any failure while reading keeps the status message.
        String message = response.message();
        try {
            if (response.errorBody() != null) {
                message = response.errorBody().string();
            }
        } catch (Exception e) {
        }
        bundle.putString("message", message);
        bundle.putBoolean("isLoginUI", isLoginUi);
        KIMRouter.start(ForbidManager.FORBID_PATH, bundle);
    }

    public interface ForbidListener {

        void next();
    }
}
