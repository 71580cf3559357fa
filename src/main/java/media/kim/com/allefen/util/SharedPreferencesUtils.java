/*
 * Wraps one private preferences file in a static field. initSharedPreferences must run before any
 * other method, since each of them reads sp. Writes use commit, which saves synchronously.
 */
package media.kim.com.allefen.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static SharedPreferences sp;

    public static void initSharedPreferences(Context mContext) {
        sp = mContext.getSharedPreferences("shared_media_data", Context.MODE_PRIVATE);
    }

    public static void setStringDate(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * Missing keys read as an empty string.
     */
    public static String getStringDate(String key) {
        return getStringDate(key, "");
    }

    public static String getStringDate(String key, String value) {
        return sp.getString(key, value);
    }

    public static void clearUser() {
        sp.edit().clear().commit();
    }

}
