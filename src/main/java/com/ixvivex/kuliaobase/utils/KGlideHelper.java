/*
 * Hands out a Glide request manager bound to the application context from KBaseApp, and pauses
 * requests on that same context's manager.
 */
package com.ixvivex.kuliaobase.utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixvivex.kuliaobase.app.KBaseApp;

/**
 * 使用应用全局Context的Glide加载
 */
@Deprecated
public class KGlideHelper {

    /**
     * 获取绑定应用全局Context的Glide
     */
    public static RequestManager with() {
        return Glide.with(KBaseApp.context);
    }

    public static void paauseRequestss() {
        Glide.with(KBaseApp.context).pauseRequests();
    }
}
