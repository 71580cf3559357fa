/*
 * Registers an ARouter interceptor with priority 1 that logs each navigation passing through it
 * and lets it continue unchanged.
 */
package com.ixvivex.kuliaobase.router.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.ixvivex.kuliaobase.log.LogManager;

/**
 * 描述：设置跳转前拦截器
 */
@Interceptor(priority = 1, name = "跳转前拦截器")
public class BeforeJumpInterceptor implements IInterceptor {
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        LogManager.d("进入了拦截器");
        // If neither onContinue nor onInterrupt is called, ARouter holds the navigation until its
        // interceptor timeout.
        callback.onContinue(postcard);
    }

    @Override
    public void init(Context context) {

    }
}
