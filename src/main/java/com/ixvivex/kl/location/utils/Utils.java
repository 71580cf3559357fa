/*
 * Looks up province, city and region codes in the bundled region2015.json asset, reads asset text,
 * stores strings in SharedPreferences, and turns serializable objects into URL-encoded strings and
 * back. Both region lookups re-read and re-parse the whole asset on every call. Each top-level
 * element becomes a RegionJsonBean whose getProvinceList holds cities, and each city's children
 * hold regions.
 */
package com.ixvivex.kl.location.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.ixvivex.kl.search.model.RegionJsonBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Matches names exactly at each of the three levels and returns the codes as
     * "province,city,region", with 0 for any level not found. For example, if province A has code
     * 11 and holds city B with code 1101, which holds region C with code 110101, then A, B and C
     * give "11,1101,110101", while an unknown region name gives "11,1101,0".
     */
    public static String getCityCodeByCityName(Context context, String privinceName, String cityName, String regionName, String defualt) {
        String code;
        int province = 0;
        int city = 0;
        int region = 0;
        String json = getJson(context, "region2015.json");

        try {
            JSONArray jsonArray = new JSONArray(json);

            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                RegionJsonBean bean = gson.fromJson(jsonObject.toString(), RegionJsonBean.class);

                // There is no break, so if several provinces share the name, the last one's code
                // is kept.
                if (bean.getName().equals(privinceName)) {
                    province = bean.getCode();
                }
                // City is searched in every province, not just the matched one; region is searched
                // only within the matched city. Once a city is found, later provinces are skipped.
                if (city == 0) {
                    List<RegionJsonBean.CityBean> provinceList = bean.getProvinceList();
                    if (null != provinceList && provinceList.size() > 0) {
                        for (RegionJsonBean.CityBean provinceBean : provinceList) {
                            if (provinceBean.getName().equals(cityName)) {
                                city = provinceBean.getCode();
                            }
                            // Regions are searched only under a city whose name matched, and once
                            // a region code is set, later matching cities are not searched again.
                            if (region == 0 && provinceBean.getName().equals(cityName)) {
                                List<RegionJsonBean.CityBean.AreaBean> childrenList = provinceBean.getChildren();
                                if (null != childrenList && childrenList.size() > 0) {
                                    for (RegionJsonBean.CityBean.AreaBean childrenBean : childrenList) {
                                        if (childrenBean.getName().equals(regionName)) {
                                            region = childrenBean.getCode();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A parse failure or a null name in the data ends up here; codes found before the
            // failure are still returned, and an empty asset yields "0,0,0".
            e.printStackTrace();
        }

        code = province + "," + city + "," + region;
        return code;
    }

    /**
     * Returns the codes and names of the first region whose code equals regionCode, together with
     * its city and province. Only region-level codes can match, so passing a province or city code
     * returns null, as does an asset that fails to parse.
     */
    public static Map<String, Object> getRegionDetail(Context context, int regionCode) {
        String json = getJson(context, "region2015.json");

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            return null;
        }

        Gson gson = new Gson();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            RegionJsonBean provinceBean = gson.fromJson(jsonObject.toString(), RegionJsonBean.class);

            List<RegionJsonBean.CityBean> cityList = provinceBean.getProvinceList();
            if (null != cityList && cityList.size() > 0) {
                for (RegionJsonBean.CityBean cityBean : cityList) {
                    List<RegionJsonBean.CityBean.AreaBean> regionList = cityBean.getChildren();
                    if (null != regionList && regionList.size() > 0) {
                        for (RegionJsonBean.CityBean.AreaBean regionBean : regionList) {
                            if (regionBean.getCode() == regionCode) {
                                Map<String, Object> regionDetail = new HashMap<>();
                                regionDetail.put("provinceCode", provinceBean.getCode());
                                regionDetail.put("provinceName", provinceBean.getName());
                                regionDetail.put("cityCode", cityBean.getCode());
                                regionDetail.put("cityName", cityBean.getName());
                                regionDetail.put("regionCode", regionBean.getCode());
                                regionDetail.put("regionName", regionBean.getName());
                                return regionDetail;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 解析Asset中的json 获取到城市地区等信息
     */
    public static String getJson(Context context, String fileName) {

        // Lines are appended with no separator, so line breaks are dropped. If the asset is
        // missing or reading fails, the text read so far is returned, which may be an empty
        // string.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            InputStreamReader isr = new InputStreamReader(assetManager.open(fileName));
            BufferedReader bf = new BufferedReader(isr);
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 保存数据
     */
    public static void saveString(Context context, String name, String data) {
        // The name is both the preferences file name and the key inside it, so each value lives in
        // its own file.
        SharedPreferences st = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = st.edit();
        editor.putString(name, data);
        editor.apply();
    }

    /**
     * 获取存储sp的值
     */
    public static String getString(Context context, String name) {
        String data = null;
        SharedPreferences st = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns null when nothing was ever saved under this name.
        if (st.contains(name)) {
            data = st.getString(name, null);
        }
        return data;
    }

    /**
     * 清除存储sp的信息
     *
     * @param context
     * @param key     key值
     */
    public static void clearString(Context context, String key) {
        // Clears the whole preferences file named by key, not just that one entry, and does
        // nothing if the key is absent.
        SharedPreferences st = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        if (st.contains(key)) {
            SharedPreferences.Editor editor = st.edit();
            editor.clear();
            // apply writes asynchronously, so the clear is not guaranteed to be on disk when this
            // returns.
            editor.apply();
        }
    }

    /**
     * Uses Java serialization, so the object and everything it references must be Serializable, or
     * NotSerializableException is thrown. ISO-8859-1 maps each byte to exactly one char, so no
     * bytes are lost, and URL-encoding then makes the text safe to store as a plain string.
     */
    public static String serializeObject(Object object) throws IOException {
        String serStr;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        return serStr;
    }


    /**
     * Reverses serializeObject by URL-decoding and then mapping each char back to one byte. A
     * string not produced that way can fail with IOException or ClassNotFoundException, and the
     * caller must cast the result.
     */
    public static Object deSerializationObject(String str) throws IOException, ClassNotFoundException {
        String redStr;
        redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return object;
    }
}
