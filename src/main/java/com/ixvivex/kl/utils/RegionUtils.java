/*
 * Shows a three-column province/city/area picker from the bundled region JSON and passes the
 * chosen beans to OnSelectedListener. The JSON is read through GetJsonDataUtil and split into
 * elements with org.json. Each element is then mapped to a RegionJsonBean with Gson. Parallel
 * lists options2Items[province][city] and options3Items[province][city][area] mirror the picker's
 * columns, and the indices to preselect are found while they are built. A city without areas gets
 * a single null entry, so the selection callback has to check for it.
 */
package com.ixvivex.kl.utils;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.ixvivex.kl.search.model.RegionJsonBean;
import com.ixvivex.kl.view.citypicker.OptionsPickerView;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RegionUtils {
    /**
     * 选择地区弹窗
     */
    public static void showPickRegionDialog(Context context, int cityCode, int areaCode, OnSelectedListener listener) {

        // A negative cityCode is matched as 0, so normally nothing matches and the first entry of
        // every column is preselected.
        int selectCityCode = cityCode;
        if (selectCityCode < 0) {
            selectCityCode = 0;
        }

        String regionJson = new GetJsonDataUtil().getJson(context,"region2015.json");
        ArrayList<RegionJsonBean> options1Items = new ArrayList<>();//省
        ArrayList<ArrayList<RegionJsonBean.CityBean>> options2Items = new ArrayList<>();//市
        ArrayList<ArrayList<ArrayList<RegionJsonBean.CityBean.AreaBean>>> options3Items = new ArrayList<>();//区

        //解析
        JSONArray regionJsonArray = null;
        // If the text is not a JSON array, a toast reports bad city data and the method returns
        // without showing any dialog.
        try {
            regionJsonArray = new JSONArray(regionJson);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastManager.getInstance().shortToast("城市数据异常");
            return;
        }
        Gson gson = new Gson();
        // Each element is turned back into a string so Gson can bind it to RegionJsonBean; an
        // array of n provinces yields n beans in the same order.
        for (int i = 0; i < regionJsonArray.length(); i++) {
            RegionJsonBean regionJsonBean = gson.fromJson(regionJsonArray.optJSONObject(i).toString(),
                    RegionJsonBean.class);
            options1Items.add(regionJsonBean);
        }

        int provincialIndex = 0;
        int cityIndex = 0;
        int areaIndex = 0;
        int option1ItemsSize = options1Items.size();
        for (int option1 = 0; option1 < option1ItemsSize; option1++) {//遍历省份

            ArrayList<RegionJsonBean.CityBean> options2SubItems = new ArrayList<>();//临时市
            ArrayList<ArrayList<RegionJsonBean.CityBean.AreaBean>> options3SubItems = new ArrayList<>();//临时区

            int cityListSize = options1Items.get(option1).getProvinceList().size();
            for (int option2 = 0; option2 < cityListSize; option2++) {//遍历市区
                RegionJsonBean.CityBean cityBean = options1Items.get(option1).getProvinceList().get(option2);
                options2SubItems.add(cityBean);
                // A later city with the same code overwrites these indices, so the last match
                // wins.
                if (cityBean.getCode() == selectCityCode) {
                    cityIndex = option2;
                    provincialIndex = option1;
                }

                ArrayList<RegionJsonBean.CityBean.AreaBean> options3SubSubItems = new ArrayList<>();//临时小区
                // A missing or empty children list becomes a one-element list holding null. This
                // keeps one area slot per city, so the three lists stay aligned by index.
                if (options1Items.get(option1).getProvinceList().get(option2).getChildren() == null
                        || options1Items.get(option1).getProvinceList().get(option2).getChildren().size() == 0) {
                    options3SubSubItems.add(null);
                } else {
                    int cityAreaListSize = options1Items.get(option1).getProvinceList().get(option2).getChildren().size();
                    for (int option3 = 0; option3 < cityAreaListSize; option3++) {//遍历小区
                        RegionJsonBean.CityBean.AreaBean areaBean = options1Items.get(option1).getProvinceList().get(option2).getChildren().get(option3);
                        options3SubSubItems.add(areaBean);

                        // Matched across all cities, so this keeps the position of the last area
                        // anywhere whose code equals areaCode.
                        if (areaBean.getCode() == areaCode) {
                            areaIndex = option3;
                        }
                    }
                }
                options3SubItems.add(options3SubSubItems);
            }

            options2Items.add(options2SubItems);
            options3Items.add(options3SubItems);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                if (listener != null) {

                    RegionJsonBean.CityBean.AreaBean area = null;
                    // area stays null when the area list is empty, holds only the null filler, or
                    // the picker reports options3 as -1; otherwise it is read from the parallel
                    // list.
                    if (options3Items.get(options1) != null
                            && options3Items.get(options1).size() != 0
                            && options3Items.get(options1).get(options2) != null
                            && options3Items.get(options1).get(options2).size() != 0
                            && options3 != -1
                            && options3Items.get(options1).get(options2).get(options3) != null) {
                        area = options3Items.get(options1).get(options2).get(options3);
                    }

                    listener.onSelected(options1Items.get(options1), options2Items.get(options1).get(options2),
                            area);
                }
            }
        }).build();
        // With no city preselected, only provinces and cities are handed to the picker; otherwise
        // the area lists are passed too.
        if (cityCode < 0) {
            pvOptions.setPicker(options1Items, options2Items, null);
        } else {
            pvOptions.setPicker(options1Items, options2Items, options3Items);
        }
        pvOptions.setSelectOptions(provincialIndex, cityIndex, areaIndex);//默认选中项
        pvOptions.show();

    }

    public interface OnSelectedListener {
        void onSelected(RegionJsonBean cityBean, RegionJsonBean.CityBean cityBean1,
                        RegionJsonBean.CityBean.AreaBean areaBean);
    }
}
