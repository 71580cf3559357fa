/*
 * Process-wide static state for the IM session: the current user id, kept in memory and also saved
 * through PreferenceUtils, login and logout flags, the highest message id, and encryption
 * parameters and keys. UserDbHelper reads the logout flag before creating its database. Keys are
 * held in memory as short arrays and saved as Base64 text. The key getters rebuild the in-memory
 * copy from preferences whenever it is null.
 */
package ixvivex.com.kimsdk.utils;

import android.util.Base64;

public class ImStoreParamUtils {
    public static final String TAG = "ImStoreParamUtils";
    /**
     * 内存中缓存的用户id
     */

    private static long userId = ConstConfig.USER_ID_DEFAULT;

    public static void setCacheUserId(long userId) {
        ImStoreParamUtils.userId = userId;
    }

    /**
     * Returns -1 (USER_ID_DEFAULT) until setCacheUserId is called, and again after clearUserId.
     */
    public static long getCacheUserId() {
        return ImStoreParamUtils.userId;
    }

    //store  in  preference
    public static void setPersistentUserId(long userId) {
        PreferenceUtils.setPersistentUserId(userId);
    }

    public static long getPersistentUserId() {
        return PreferenceUtils.getPersistentUserId();
    }

    /**
     * Resets both the in-memory copy and the saved copy to USER_ID_DEFAULT.
     */
    public static void clearUserId() {
        setCacheUserId(ConstConfig.USER_ID_DEFAULT);
        setPersistentUserId(ConstConfig.USER_ID_DEFAULT);
    }

    /**
     * 当前是否处于客户端发起连接服务器，但没有响应当中
     */
    private static boolean isLogining = false;

    public static void setStartLogin(boolean start) {
        ImStoreParamUtils.isLogining = start;
    }

    public static boolean getIsLogining() {
        return ImStoreParamUtils.isLogining;
    }

    /*
     * 是否处于正在注销登录过程中 true:断开中  false :未断开或者断开结束
     **/

    private static boolean isLogouting = false;

    public static boolean isIsLogouting() {
        return isLogouting;
    }

    public static void setIsLogouting(boolean isLogouting) {
        ImStoreParamUtils.isLogouting = isLogouting;
    }

    private static long maxMsgid = 0;
    public static long getMaxMsgid() {
        return maxMsgid;
    }

    public static void setMaxMsgid(long maxMsgid) {
        ImStoreParamUtils.maxMsgid = maxMsgid;
    }

    /**
     * With refreshed true, four new random values are drawn, saved and returned as {index1, len1,
     * index2, len2}; with false, the saved set comes back from PreferenceUtils.
     */
    public static int[] getEncryptParams(boolean refreshed) {
        if (refreshed) {
            int encryptIndex1 = Util.getRandomNum(0, 32);
            int encryptlen1 = Util.getRandomNum(0, 512);

            int encryptIndex2 = Util.getRandomNum(0, 32);
            int encryptlen2 = Util.getRandomNum(0, 512);

            PreferenceUtils.saveEncryptParams(encryptIndex1, encryptlen1, encryptIndex2, encryptlen2);
            return new int[]{encryptIndex1, encryptlen1, encryptIndex2, encryptlen2};
        } else {
            return PreferenceUtils.getEncryptParams();
        }
    }

    private static short[] encryptKeyV, decodeKeyV;

    /**
     * The in-memory keys take effect at once. The raw bytes are Base64-encoded for saving, so
     * getEncryptKey and getDecodeKey can decode them and run the same byte-to-short conversion to
     * rebuild the arrays.
     */
    public static void setKeyPair(byte[] encryptKey, byte[] decodeKey) {
        encryptKeyV = TypeConversion.byeteArr2ShortArr(encryptKey);
        decodeKeyV = TypeConversion.byeteArr2ShortArr(decodeKey);

        LogUtils.fileLogdln(TAG, "setKeyPair  encryptKey.lengh:" + encryptKey.length
                + "  decodeKey.lengh:" + decodeKey.length);

        //Base64编码
        String encryptKeyEncoded = new String(Base64.encodeToString(encryptKey, Base64.DEFAULT));
        String decodeKeyEncoded = new String(Base64.encodeToString(decodeKey, Base64.DEFAULT));
        PreferenceUtils.saveKeyPair(encryptKeyEncoded, decodeKeyEncoded);
    }

    public static short[] getEncryptKey() {
        // Reads preferences only while the in-memory array is null; once it has been set by
        // setKeyPair or by this restore, the cached array is returned.
        if (null == ImStoreParamUtils.encryptKeyV) {
            String encryptKey = PreferenceUtils.getEncryptKey();
            //取出来时base64decode
            byte[] bytes = Base64.decode(PreferenceUtils.getEncryptKey(), Base64.DEFAULT);
            ImStoreParamUtils.encryptKeyV = TypeConversion.byeteArr2ShortArr(bytes);

            LogUtils.fileLogdln(TAG, "getEncryptKey  encryptKey.lengh:" + encryptKey.length());
        }

        return ImStoreParamUtils.encryptKeyV;
    }

    public static short[] getDecodeKey() {
        // Same lazy restore as getEncryptKey, but for the decode key.
        if (null == ImStoreParamUtils.decodeKeyV) {
            String decodeKey = PreferenceUtils.getDecodeKey();
            //取出来时base64decode
            byte[] bytes = Base64.decode(PreferenceUtils.getDecodeKey(), Base64.DEFAULT);
            ImStoreParamUtils.decodeKeyV = TypeConversion.byeteArr2ShortArr(bytes);

            LogUtils.fileLogdln(TAG, "getDecodeKey  decodeKey.lengh:" + decodeKey.length());
        }

        return ImStoreParamUtils.decodeKeyV;
    }
}
