/*
 * Holds one static Proxy that supplies the IM server's IP and port and shows short or long toasts;
 * getUtilsProxy returns null until setUtilsProxy runs.
 */
package ixvivex.com.kimsdk.utils;

/**
 * 代理
 */

public class UtilProxy {


    public interface Proxy{

        /** 获取IMSRV的IP*/
        String getIMSrvIP();

        int getIMSrvPort();

        /**
         * 短toast
         */
        void shortToast(String msg);

        /** 长Toast */
        void longToast(String msg);
    }

    private static Proxy sUtilsProxy;

    public static Proxy getUtilsProxy() {
        return sUtilsProxy;
    }

    public static void setUtilsProxy(Proxy utilsProxy) {
        sUtilsProxy = utilsProxy;
    }

}
