/*
 * Application subclass that stores itself in the static context field when the process starts,
 * then initializes routing, user default values and several utility helpers before any activity
 * runs.
 */
package com.ixvivex.kuliaobase.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.user.UserDefault;
import com.ixvivex.kuliaobase.utils.AppUtils;
import com.ixvivex.kuliaobase.utils.GestureManager;

/**
 * 将Application相关的初始化代码单独领出来，拆分业务
 */
public class KBaseApp extends Application {
    //应用的上下文
    public static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so the static context is already available to any code that
        // runs during them.
        context = this;

        //初始化路由
        KIMRouter.init(this, false);
        //第一时间设置好基本数据的默认值
        UserDefault.init(this);
        Utils.init(this);
        GestureManager.init(this);
        AppUtils.init(this);
    }
}
