/*
 * Reads a text asset, such as a JSON file, into one string.
 */
package com.ixvivex.kl.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(assetManager.open(fileName))
            );

            String line;
            // Joins lines without their line breaks, so the lines "{", "\"a\":1" and "}" become
            // {"a":1}. On an IOException, the text read so far is returned, and it may be empty.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }



}
