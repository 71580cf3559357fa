/*
 * Persists the SDK user id, four int parameters for encryption and decoding, and an encrypt/decode
 * key pair in the private SharedPreferences file "saveInfo". The handle lives in static fields
 * shared by every method: setters go through createPreferencesIfNecessary, which also makes the
 * editor, while getters go through hasPreferences, which makes only the handle. Each setter
 * commits at once, so writes happen synchronously on the calling thread.
 */
package ixvivex.com.kimsdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import ixvivex.com.kimsdk.common.IxvivexClient;

/**
 * SharedPreferences 存取工具类
 */
public class PreferenceUtils
{

    private static final String PREFERENCE_NAME = "saveInfo";

    /**
     * Created lazily from IxvivexClient's application context. Every accessor throws
     * NullPointerException while that context is null.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Reused for every write; stays null when only a getter has initialised the handle.
     */
    private static SharedPreferences.Editor editor;

    private static void setPrefString(final String key, final String value)
    {
        if (!createPreferencesIfNecessary())
        {
            throw new NullPointerException("applicationContext is null");
        }

        editor.putString(key, value);
        // commit writes on the calling thread before returning, rather than in the background as
        // apply would.
        editor.commit();
    }

    private static String getPrefString(final String key, final String defaultValue)
    {
        if (!hasPreferences())
        {
            throw new NullPointerException("applicationContext is null");
        }

        return mSharedPreferences.getString(key, defaultValue);
    }

    private static void setPrefLong(final String key, final long value)
    {
        if (!createPreferencesIfNecessary())
        {
            throw new NullPointerException("applicationContext is null");
        }

        editor.putLong(key, value);
        editor.commit();
    }

    private static long getPrefLong(final String key, final long defaultValue)
    {
        if (!hasPreferences())
        {
            throw new NullPointerException("applicationContext is null");
        }

        return mSharedPreferences.getLong(key, defaultValue);
    }

    private static void setPrefInt(final String key, final int value)
    {
        if (!createPreferencesIfNecessary())
        {
            throw new NullPointerException("applicationContext is null");
        }

        editor.putInt(key, value);
        editor.commit();
    }

    private static int getPrefInt(final String key, final int defaultValue)
    {
        if (!hasPreferences())
        {
            throw new NullPointerException("applicationContext is null");
        }

        return mSharedPreferences.getInt(key, defaultValue);
    }

    private static boolean createPreferencesIfNecessary()
    {
        // Both fields must be set; if a getter created only the handle, this path fetches the same
        // named preferences again and adds the editor.
        if (mSharedPreferences != null && editor != null)
        {
            return true;
        }
        Application appContext = IxvivexClient.getmApplicationContext();
        if (appContext == null)
        {
            return false;
        }

        mSharedPreferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        return true;
    }

    private static boolean hasPreferences()
    {
        if (mSharedPreferences != null)
        {
            return true;
        }
        final Application appContext = IxvivexClient.getmApplicationContext();
        if (appContext == null)
        {
            return false;
        }
        mSharedPreferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return true;
    }

    public static final String MY_IM_ID = "my_imUserId";

    public static void setPersistentUserId(long id)
    {
        setPrefLong(MY_IM_ID, id);
    }

    public static long getPersistentUserId()
    {
        // -1 means no id has been saved.
        return getPrefLong(MY_IM_ID, -1);
    }

    public static final String MY_ENCRYPT_CB2 = "my_encryptCb2";
    public static final String MY_ENCRYPT_INDEX = "my_encryptIndex";
    public static final String MY_DECODE_CB2 = "my_decodeCb2";
    public static final String MY_DECODE_INDEX = "my_decodeIndex";

    public static void saveEncryptParams(int eCb2, int eIndex, int dCb2, int dIndex)
    {
        // Each value is committed on its own, one write per key.
        setPrefInt(MY_ENCRYPT_CB2, eCb2);
        setPrefInt(MY_ENCRYPT_INDEX, eIndex);
        setPrefInt(MY_DECODE_CB2, dCb2);
        setPrefInt(MY_DECODE_INDEX, dIndex);
    }

    public static int[] getEncryptParams()
    {
        // Defaults are drawn fresh on every call and never stored, so until saveEncryptParams
        // runs, repeated calls can differ: the CB2 entries fall in 0..32 and the index entries in
        // 0..512. The random defaults are computed even when stored values exist.
        return new int[]{   getPrefInt(MY_ENCRYPT_CB2, Util.getRandomNum(0, 32))
                , getPrefInt(MY_ENCRYPT_INDEX, Util.getRandomNum(0, 512))
                , getPrefInt(MY_DECODE_CB2, Util.getRandomNum(0, 32))
                , getPrefInt(MY_DECODE_INDEX, Util.getRandomNum(0, 512))};
    }

    public static final String MY_ENCRYPTE_KEY = "my_encryptKey";
    public static final String MY_DECODE_KEY = "my_decodeKey";

    /**
     * 保存加解密key
     *
     * @param encryptKey key
     * @param decodeKey  key
     */
    public static void saveKeyPair(String encryptKey, String decodeKey)
    {
        // Two separate commits, encrypt key first.
        setPrefString(MY_ENCRYPTE_KEY, encryptKey);
        setPrefString(MY_DECODE_KEY, decodeKey);
    }

    public static String getEncryptKey()
    {
        // An empty string comes back when no key has been saved.
        String ek = getPrefString(MY_ENCRYPTE_KEY, "");
        return ek;
    }

    public static String getDecodeKey()
    {
        return getPrefString(MY_DECODE_KEY, "");
    }

}
