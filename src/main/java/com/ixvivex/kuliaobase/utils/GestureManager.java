package com.ixvivex.kuliaobase.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.user.UserDefault;

/**
 * 手势密码锁：已登录且开启手势密码时，应用从后台回到前台要先验证手势（/user/setting/gestureVerify）。
 * 拍照、选文件、音视频通话等会离开应用的操作先 setIsIgnoreGesture(true)，回到前台时不验证一次。
 */
public class GestureManager {

    /** 与 PreferenceModel.IS_OPEN_GESTURE 相同的键 */
    private static final String IS_OPEN_GESTURE = "isopenGesture";
    private static final String VERIFY_PATH = "/user/setting/gestureVerify";
    private static final GestureManager INSTANCE = new GestureManager();

    private Application application;
    private int startedCount;
    private boolean wentBackground;
    private volatile boolean ignoreGesture;
    private volatile boolean addMedia;

    public static GestureManager getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        if (INSTANCE.application != null) {
            return;
        }
        INSTANCE.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (INSTANCE.startedCount++ == 0 && INSTANCE.wentBackground) {
                    INSTANCE.wentBackground = false;
                    INSTANCE.onForeground(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--INSTANCE.startedCount == 0) {
                    INSTANCE.wentBackground = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void onForeground(Activity activity) {
        if (ignoreGesture) {
            ignoreGesture = false;
            return;
        }
        if (isOpenGesture() && UserDefault.isLogin()
                && !"GestureVerificationActivity".equals(activity.getClass().getSimpleName())) {
            KIMRouter.start(VERIFY_PATH);
        }
    }

    public boolean isOpenGesture() {
        return application != null
                && PreferenceManager.getDefaultSharedPreferences(application).getBoolean(IS_OPEN_GESTURE, false);
    }

    public boolean getIsIgnoreGesture() {
        return ignoreGesture;
    }

    public void setIsIgnoreGesture(boolean ignoreGesture) {
        this.ignoreGesture = ignoreGesture;
    }

    /** 通话界面是在前台时加入的（true）还是把应用从后台带回前台（false） */
    public void setAddMedia(boolean addMedia) {
        this.addMedia = addMedia;
    }
}
