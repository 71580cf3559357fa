/*
 * Holds one static, app-wide Proxy that turns a User into its display name; it stays null until
 * setUtilsProxy is called.
 */
package com.ixvivex.kimui.util;

import ixvivex.com.kimsdk.external.personnel.User;

public class UserUtil {
    private static Proxy sUserUtilsProxy;

    public static Proxy getUserUtilsProxy() {
        return sUserUtilsProxy;
    }

    public static void setUtilsProxy(Proxy proxy) {
        sUserUtilsProxy = proxy;
    }

    public interface Proxy {
        String getDisplayName(User user);
    }
}
