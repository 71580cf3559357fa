package com.ixvivex.kuliaobase.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 用户数据存储：保存在默认 SharedPreferences 中，内存里缓存用户信息
 */
public class UserDefault {
    /** 用户信息（JSON）的键 */
    public static String USER_INFO = "userinfo";
    /** 是否已登录的键 */
    public static String IS_LOGIN = "islogin";
    private static final String ACCOUNT_INFO = "account_info";

    private static SharedPreferences sPreferences;
    private static String sUserInfo;
    /** 其它代码直接改写或删除 USER_INFO 时丢弃内存缓存（强引用：监听器只被弱引用持有） */
    private static final SharedPreferences.OnSharedPreferenceChangeListener LISTENER = (sp, key) -> {
        if (USER_INFO.equals(key)) {
            clearMemory();
        }
    };

    public static void init(Context context) {
        sPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sPreferences.registerOnSharedPreferenceChangeListener(LISTENER);
    }

    public static synchronized String getUserInfo() {
        if (sUserInfo == null) {
            sUserInfo = sPreferences.getString(USER_INFO, "");
        }
        return sUserInfo;
    }

    public static synchronized void setUserInfo(String userInfo) {
        sUserInfo = userInfo;
        sPreferences.edit().putString(USER_INFO, userInfo).apply();
    }

    public static void saveLoginAccountInfo(int loginType, String mobileNo) {
        sPreferences.edit().putString(ACCOUNT_INFO, new Gson().toJson(new AccountInfo(loginType, mobileNo))).apply();
    }

    public static AccountInfo getAccountInfo() {
        String json = sPreferences.getString(ACCOUNT_INFO, null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, AccountInfo.class);
    }

    public static boolean isLogin() {
        return sPreferences != null && sPreferences.getBoolean(IS_LOGIN, false);
    }

    /** 退出登录时清除内存缓存 */
    public static synchronized void clearMemory() {
        sUserInfo = null;
    }
}
