/*
 * Holds one static Proxy that supplies the current account's id, token, number, app type and
 * device number; getUserInfoProxy returns null until it is set.
 */
package ixvivex.com.kimsdk.utils;

/**
 * 代理
 */

public class UserInfoProxy
{
    public interface Proxy{
        long getActId();
        String getActToken();
        String getActNo();
        String getAppType();
        String getMyDeviceNo();
    }

    private static Proxy sUserInfoProxy;

    public static Proxy getUserInfoProxy() {
        return sUserInfoProxy;
    }

    public static void setUserInfoProxy(Proxy userInfoProxy) {
        sUserInfoProxy = userInfoProxy;
    }
}
