/*
 * Keeps a per-account list of MassInfoModel entries as one JSON string in the default
 * SharedPreferences, and also reads plain strings. The key is the current account id from
 * UserDataManager plus a fixed suffix, so each account has its own list. Each change reads the
 * whole list, edits it in memory, serializes it with Gson and saves it with apply(), newest entry
 * first.
 */
package com.ixvivex.kl.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvivex.kl.chatassistant.model.MassInfoModel;
import com.ixvivex.kl.main.KlApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferenceTools {
    /**
     * Suffix for the list key: an account id of 42 gives the key "42_mass_info".
     */
    private static String MASS_INFO_NAME = "_mass_info";
    public static String getPrefString(String key, String defValue) {
        Context context = KlApplication.getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, defValue);
    }

    public static ArrayList<MassInfoModel> getPrefMassInfList(String defValue) {
        Context context = KlApplication.getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String spKey = getSpKey();
        String infoListStr = settings.getString(spKey, defValue);
        ArrayList<MassInfoModel> massInfo = null;
        // With no stored value and a null default the result is null, not an empty list, so
        // callers must check for null.
        if (infoListStr != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<MassInfoModel>>() {}.getType();
            massInfo = gson.fromJson(infoListStr, type);
        }
        return massInfo;
    }

    public static void setPrefMassInfoList(MassInfoModel model) {
        Context context = KlApplication.getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String spKey = getSpKey();
        ArrayList<MassInfoModel> massInfo;
        if (hasKey(spKey)) {
            massInfo = getPrefMassInfList(null);
            // A stored "null" text, which clearPrefMassInfoList writes when it finds no list,
            // parses to null; starting a fresh list here still saves the model.
            if (massInfo == null) {
                massInfo = new ArrayList<>();
            }
            // Inserting at index 0 keeps the newest first: [A, B] plus C becomes [C, A, B].
            massInfo.add(0, model);
        } else {
            massInfo = new ArrayList<>();
            massInfo.add(model);
        }
        Gson gson = new Gson();
        String infoListStr = gson.toJson(massInfo);
        settings.edit().putString(spKey, infoListStr).apply();
    }

    private static String getSpKey() {
        return UserDataManager.getActId() + MASS_INFO_NAME;
    }

    /**
     * pos -1 drops the whole list; any other pos indexes the stored newest-first order and must
     * lie within 0..size-1, or remove throws IndexOutOfBoundsException.
     */
    public static void clearPrefMassInfoList(int pos) {
        Context context = KlApplication.getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String spKey = getSpKey();
        if (pos == -1) {
            // Putting null removes the key, so hasKey then returns false and the next save starts
            // a new list.
            settings.edit().putString(spKey, null).apply();
            return;
        }
        ArrayList<MassInfoModel> massInfo;
        massInfo = getPrefMassInfList(null);
        if (massInfo != null && massInfo.size() > 0) {
            massInfo.remove(pos);
        }
        Gson gson = new Gson();
        String infoListStr = gson.toJson(massInfo);
        settings.edit().putString(spKey, infoListStr).apply();
    }



    public static boolean hasKey( String key) {
        Context context = KlApplication.getContext() ;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context) ;
        return preferences .contains(key) ;
    }

}
