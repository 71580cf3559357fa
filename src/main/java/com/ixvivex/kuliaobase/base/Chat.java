/*
 * Holds one static Proxy that outside code sets to open chat screens and handle scan results.
 * getProxy returns null until setChatProxy is called.
 */
package com.ixvivex.kuliaobase.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class Chat {

    private static Proxy sInstance;

    /**
     * Each call replaces the previous proxy; passing null clears it.
     */
    public static void setChatProxy(Proxy proxy) {
        Chat.sInstance = proxy;
    }
    public static Proxy getProxy() {
        return sInstance;
    }

    public interface Proxy {
        void toAddFriendsActivity(Context context);
        void toCreateOrModifyGroupActivity(Context context);
        void toConversationSearchActivity(Context context);
        /** 去往 扫一扫界面 */
        void toSweepActivity(Fragment context);
        /** 处理 扫一扫结果 */
        boolean handleSweepResult(int requestCode, int resultCode, Intent data);
    }
}
