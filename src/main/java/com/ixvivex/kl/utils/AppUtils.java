package com.ixvivex.kl.utils;

import android.app.Activity;

import com.ixvivex.kuliaobase.view.helper.DialogHelper;

/**
 * App-level helpers (the device/version helpers live in kuliaobase's AppUtils).
 */
public class AppUtils {

    /**
     * Password proof for a login or password check: the server keeps MD5(actNo + password) and
     * salts it with the one-time randomCode of apply/randomCode.
     */
    public static String getPassword(String actNo, String pwd, String randomCode) {
        return MD5Utils.md5(MD5Utils.md5(actNo + pwd) + randomCode);
    }

    public static void logoutNotification(Activity activity, String msg, String autoJumpToPage) {
        DialogHelper.logoutNotification(activity, msg, autoJumpToPage);
    }

    /**
     * Drops spaces, tabs and line breaks.
     */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
    }

    /**
     * Full-width characters to half-width (DBC).
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }
}
