/*
 * Loads the industry tree from a raw JSON resource and looks up second-level entries by id.
 * getIndustry rereads and reparses the resource on every call, and both lookups call it on each
 * loop access. They search only the children of each top-level entry, never the top-level ids.
 */
package com.ixvivex.kl.utils;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixvivex.kl.contactlist.model.Industry;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.ixvivex.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IndustryTool {

    private static List<Industry> sIndustryList;

    public static List<Industry> getIndustry() {
        String str = readRawFile(R.raw.industry);

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Industry>>() {
            }.getType();
            // The anonymous TypeToken subclass keeps the generic List<Industry> type, which
            // erasure would otherwise lose.
            return gson.fromJson(str, type);
        } catch (JsonSyntaxException e) {
            Log.d("IndustryTool", e.getLocalizedMessage());
            // Malformed JSON yields an empty list instead of throwing.
            return new ArrayList<>();
        }
    }

    private static String readRawFile(int resId) {
        InputStream is = null;

        Resources res = KlApplication.getContext().getResources();

        try {
            is = res.openRawResource(resId);

            // Sizes the buffer from available() and reads once, then decodes with the platform
            // default charset.
            byte[] buffer = new byte[is.available()];

            is.read(buffer);

            return new String(buffer);
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * 通过id找让名字
     */
    public static String byIdGetIndustryName(int industry_id) {

        // Stays empty when no child has the id.
        String text = "";

        boolean b = false;

        for(int i = 0; i<getIndustry().size(); i++){
            for(int j = 0; j<getIndustry().get(i).getChildren().size();j++){
                if(industry_id == getIndustry().get(i).getChildren().get(j).getId()){
                    text = getIndustry().get(i).getChildren().get(j).getText();
                    b = true;
                    break;
                }
            }
            if(b){
                break;
            }
        }

        return text;
    }

    /**
     * 位置
     */
    public static List<Integer> getParentPositionByIndustry(int industry_id) {
        List<Integer> ints = new ArrayList<>();
        for(int i = 0; i<getIndustry().size(); i++){
            for(int j = 0; j<getIndustry().get(i).getChildren().size();j++){
                if(industry_id == getIndustry().get(i).getChildren().get(j).getId()){
                    // Adds the parent index, then the child index, e.g. [2, 0] for the first child
                    // of the third entry. The break leaves only the inner loop, so a duplicate id
                    // under another parent appends another pair, and no match returns an empty
                    // list.
                    ints.add(i);
                    ints.add(j);
                    break;
                }
            }
        }
        return ints;
    }
}
