/*
 * Holds the server address and user-id markers; IM_SDK_IP and IM_SDK_PORT are read from UtilProxy
 * once, when the class loads, and are never refreshed.
 */
package ixvivex.com.kimsdk.utils;

public class ConstConfig {
    public static final String IM_SDK_IP =
            UtilProxy.getUtilsProxy().getIMSrvIP();
    public static final int IM_SDK_PORT = UtilProxy.getUtilsProxy().getIMSrvPort();

    /**
     * 用于标记是否需要清空内存中的userId
     */
    public static final int KICK_TAG_NO = 0;
    public static final int KICK_TAG_YES = 1;
    /**
     * 用于标记缓存userId的缺省值
     */
    public static final int USER_ID_DEFAULT = -1;
}
