package com.ixvivex.kl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvivex.kl.personalhomepage.model.PreferenceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * SharePreference 工具类
 */

public class PreferenceUtils {

    /**
     * 保存在手机里面的文件名 请使用包名区分同名的
     */
    private static String FILE_NAME = "data";

    private static String LOCATION_NAME = "_location";

    /**
     * 取得使用 Preference 保存的数据
     *
     * @param context  上下文
     * @param key      键
     * @param defaults 默认值
     * @return 返回指定键的值, 如果没有取到值则会返回默认值
     */
    public static String getPrefString(Context context, final String key, String defaults) {

        // All getPref/setPref helpers and hasKey share the app's default preferences file.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, defaults);
    }

    /**
     * 保存 key value 到文件
     * 文件为使用APP包名为名称, SharedPreferences 默认操作模式
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void setPrefString(Context context, final String key, final String value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putString(key, value).apply();
    }

    /**
     * 保存 key value 到文件
     * 文件为使用APP包名为名称, SharedPreferences 默认操作模式
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void setPrefInt(Context context, final String key, final int value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putInt(key, value).apply();
    }

    /**
     * 取得使用 Preference 保存的数据
     *
     * @param context       上下文
     * @param key           键
     * @param defaultsValue 默认值
     * @return 返回得到的数值, 如果没有这个值将会返回默认值
     */
    public static int getPrefInt(Context context, final String key, final int defaultsValue) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(key, defaultsValue);
    }

    /**
     * 保存 key value 到文件
     * 文件为使用APP包名为名称, SharedPreferences 默认操作模式
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void setPrefFloat(Context context, final String key, final float value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putFloat(key, value).apply();
    }

    /**
     * 取得使用 Preference 保存的数据
     *
     * @param context       上下文
     * @param key           键
     * @param defaultsValue 默认值
     * @return 返回得到的数值, 如果没有这个值将会返回默认值
     */
    public static float getPrefFloat(Context context, final String key, final float defaultsValue) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getFloat(key, defaultsValue);
    }

    /**
     * 保存 key value 到文件
     * 文件为使用APP包名为名称, SharedPreferences 默认操作模式
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void setPrefBoolean(Context context, final String key, final Boolean value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putBoolean(key, value).apply();
    }

    /**
     * 取得使用 Preference 保存的数据
     *
     * @param context       上下文
     * @param key           键
     * @param defaultsValue 默认值
     * @return 返回得到的数值, 如果没有这个值将会返回默认值
     */
    public static boolean getPrefBoolean(Context context, final String key,
                                         final Boolean defaultsValue) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key, defaultsValue);
    }

    /**
     * 保存 key value 到文件
     * 文件为使用APP包名为名称, SharedPreferences 默认操作模式
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     */
    public static void setPrefLong(Context context, final String key, final long value) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putLong(key, value).apply();
    }

    /**
     * 取得使用 Preference 保存的数据
     *
     * @param context       上下文
     * @param key           键
     * @param defaultsValue 默认值
     * @return 返回得到的数值, 如果没有这个值将会返回默认值
     */
    public static long getPrefLong(Context context, final String key, final long defaultsValue) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong(key, defaultsValue);
    }

    /**
     * 判断文件(key value)中是否含有某个key
     *
     * @param context 上下文
     * @param key     键
     * @return true/false
     */
    public static boolean hasKey(Context context, final String key) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.contains(key);
    }

    /**
     * @param pref has compat use pref
     * @param key  key for clear
     */
    public static void removePreference(SharedPreferences pref, final String key) {
        // apply writes in the background; a read right after sees the change in memory, but it may
        // not be on disk yet.
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * clear  all preference data
     *
     * @param ctx  上下文
     * @param pref has compat use pref
     */
    public static void clearPreference(Context ctx, SharedPreferences pref) {
        // Removes every key in pref, whichever file it belongs to; the change is applied in the
        // background.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 初始化SharePreference
     */

    public static SharedPreferences getSharedPreference(Context context) {
        // FILE_NAME is one fixed name, so every caller of this overload shares the same file.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreference(Context context, String fileName ) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 把对象持久化
     *
     * @param context 上下文
     * @param key     保存的key
     * @param obj     对应的对象
     * @return 是否保存成功
     */

    public static boolean putObject(Context context, String key, Object obj) {

        // Objects go to the file named by FILE_NAME, not the default preferences used by the
        // getPref/setPref helpers, so a key written through one set is not seen by the other.
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        try {
            if (obj != null) {
                Gson gson = new Gson();
                String strObj = gson.toJson(obj);
                editor.putString(key, strObj);
            } else {
                // A null object is stored as an empty string; getObject treats that like a missing
                // key and returns null.
                editor.putString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the setPref helpers this writes synchronously and returns whether the write
        // succeeded.
        return editor.commit();

    }

    /**
     * 取出保存的对象
     *
     * @param context 上下文
     * @param key     保存的Key
     * @param cls     对象的类类型
     * @return 返回对象
     */
    public static <T> T getObject(Context context, String key, Class<T> cls) {
        // Returns null for a missing key, an empty value, or JSON that fails to parse into cls.
        String jsonString = getSharedPreference(context).getString(key, "");
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                Gson gson = new Gson();
                return gson.fromJson(jsonString, cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 保存List，自定义名字
     */
    public static <T> void setDataList(Context context, String tag, List<T> datalist, String fileName ) {
        SharedPreferences.Editor editor =  getSharedPreference(context, fileName).edit();
        // A null or empty list returns before any edit, so the list saved earlier stays in place.
        if (null == datalist || datalist.size() <= 0) {
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        // clear wipes every key in this file, not only tag, so afterwards the file holds just this
        // one list.
        editor.clear();
        editor.putString(tag, strJson);
        editor.commit();
    }

    public static void clearDataList(Context context, String fileName) {
        SharedPreferences.Editor editor =  getSharedPreference(context, fileName).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 获取List
     */
    public static <T> List<T> getDataList(Context context, String tag, String fileName, Class<T> cls) {
        SharedPreferences preferences = getSharedPreference(context, fileName);
        List<T> datalist = new ArrayList<T>();
        // A missing tag yields an empty list, not null.
        String strJson = preferences.getString(tag, null);
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, TypeToken.getParameterized(List.class, cls).getType());
        return datalist;

    }

    public static String getPrefPwdString(Context context)   {
        //读取经Base64编码的密码
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String password = settings.getString(PreferenceModel.PASSWORD, "");
        // The stored password is Base64 text; an empty value returns "" without decoding.
        return com.blankj.utilcode.util.StringUtils.isEmpty(password) ? "" : new String(Base64.decode(password, Base64.DEFAULT));
    }
}
