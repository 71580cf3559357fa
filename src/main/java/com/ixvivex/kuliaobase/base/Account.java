/*
 * Holds one process-wide Proxy that outside code supplies to provide account data and account
 * actions to this module. getAccountProxy returns null until setAccountProxy has run, so callers
 * must be ready for null.
 */
package com.ixvivex.kuliaobase.base;

import android.app.Activity;
import android.content.Context;

/**
 * 用户信息结构
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Account {
    private static Proxy sAccountProxy;

    public interface Proxy {
        boolean isLogged();

        long getActId();

        String getActNo();

        String getNickName();

        String getDigest();

        String getAvatar();

        int getDefaultAvatar();

        /** 获取数据库密码 */
        String getDbPassword();

        void logoutNotification(Activity activity, String actId, String targetNumber);

        void accountInvalid(String errorMessage);

        void accountConflict();

        /** 去往 用户详情 */
        void toMyDetailsActivity(Context context, String actNo);
    }

    public static Proxy getAccountProxy() {
        return sAccountProxy;
    }

    // Each call replaces the previous proxy, and passing null clears it, so later getAccountProxy
    // calls return null again.
    public static void setAccountProxy(Proxy mAccountProxy) {
        Account.sAccountProxy = mAccountProxy;
    }
}
