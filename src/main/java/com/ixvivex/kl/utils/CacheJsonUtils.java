package com.ixvivex.kl.utils;

import android.content.Context;

public class CacheJsonUtils {

    /**
     * Reads a JSON file shipped in the assets.
     */
    public static String readJson(Context context, String fileName) {
        return new GetJsonDataUtil().getJson(context, fileName);
    }
}
