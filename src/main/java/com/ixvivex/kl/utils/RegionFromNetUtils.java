/*
 * Shows a three-column province/city/area picker built from the bundled region JSON and reports
 * the choice through OnSelectedListener. The JSON is parsed with Gson into provinces. Two parallel
 * nested lists are then built, indexed the same way as the picker columns:
 * options2Items[province][city] and options3Items[province][city][area]. Missing levels are filled
 * with one entry copied from the parent, so every province has at least one city and every city at
 * least one area. The indices to preselect are recorded while the lists are built.
 */
package com.ixvivex.kl.utils;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvivex.kl.personalhomepage.model.RegionFromNetJsonBean;
import com.ixvivex.kl.view.citypicker.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RegionFromNetUtils {
    /**
     * 选择地区弹窗
     */
    public static void showPickRegionDialog(Context context, int cityCode, int areaCode, OnSelectedListener listener) {

        // A negative cityCode means no city is preselected; it is matched as 0, so unless some
        // city has code 0 the indices stay 0 and the first province, city and area are shown.
        int selectCityCode = cityCode;
        if (selectCityCode < 0) {
            selectCityCode = 0;
        }

        String regionJson = CacheJsonUtils.readJson(context,"region2015.json");
        ArrayList<ArrayList<RegionFromNetJsonBean.CityBean>> options2Items = new ArrayList<>();//市
        ArrayList<ArrayList<ArrayList<RegionFromNetJsonBean.CityBean.AreaBean>>> options3Items = new ArrayList<>();//区

        //解析
        ArrayList<RegionFromNetJsonBean> options1Items = new Gson().fromJson(regionJson, new TypeToken<ArrayList<RegionFromNetJsonBean>>() {}.getType());//省

        // Each match below overwrites these defaults, so when codes repeat, the last match in
        // iteration order wins.
        int provincialIndex = 0;
        int cityIndex = 0;
        int areaIndex = 0;
        int option1ItemsSize = options1Items.size();
        for (int option1 = 0; option1 < option1ItemsSize; option1++) {//遍历省份

            ArrayList<RegionFromNetJsonBean.CityBean> options2SubItems = new ArrayList<>();//临时市
            ArrayList<ArrayList<RegionFromNetJsonBean.CityBean.AreaBean>> options3SubItems = new ArrayList<>();//临时区

            List<RegionFromNetJsonBean.CityBean> cityList = options1Items.get(option1).getProvinceList();
            // A province with no cities gets one filler city carrying the province's id, code,
            // name and order, with one area copied the same way. The province bean itself is
            // unchanged; the filler lives only in the picker lists.
            if (cityList == null || cityList.size() == 0) {
                cityList = new ArrayList<>(1);
                RegionFromNetJsonBean regionData = options1Items.get(option1);
                RegionFromNetJsonBean optionsItems = new RegionFromNetJsonBean();
                // CityBean and AreaBean are inner classes, so each instance needs an enclosing
                // object; the new RegionFromNetJsonBean and CityBean serve only that purpose.
                RegionFromNetJsonBean.CityBean cityBean = optionsItems.new CityBean();
                RegionFromNetJsonBean.CityBean.AreaBean subAreaBean = Objects.requireNonNull(cityBean).new AreaBean(regionData.getId(),
                        regionData.getCode(), regionData.getName(), regionData.getOrder());
                ArrayList<RegionFromNetJsonBean.CityBean.AreaBean> subList = new ArrayList<>(1);
                subList.add(subAreaBean);
                optionsItems = new RegionFromNetJsonBean();
                cityBean = optionsItems.new CityBean(regionData.getId(),
                        regionData.getCode(), regionData.getName(), regionData.getOrder(), subList);
                cityList.add(cityBean);
            }
            int cityListSize = cityList.size();
            for (int option2 = 0; option2 < cityListSize; option2++) {//遍历市区
                RegionFromNetJsonBean.CityBean cityBean = cityList.get(option2);
                options2SubItems.add(cityBean);
                if (cityBean.getCode() == selectCityCode) {
                    cityIndex = option2;
                    provincialIndex = option1;
                }

                ArrayList<RegionFromNetJsonBean.CityBean.AreaBean> options3SubSubItems = new ArrayList<>();//临时小区
                List<RegionFromNetJsonBean.CityBean.AreaBean> cityAreaList = cityBean.getSub();
                // A city with no areas likewise gets one area copied from the city, which keeps
                // the third column non-empty for every city.
                if (cityAreaList == null || cityAreaList.size() == 0) {
                    cityAreaList = new ArrayList<>(1);
                    RegionFromNetJsonBean optionsItems = new RegionFromNetJsonBean();
                    RegionFromNetJsonBean.CityBean initBean = optionsItems.new CityBean();
                    cityAreaList.add(Objects.requireNonNull(initBean).new AreaBean(cityBean.getId(), cityBean.getCode(),
                            cityBean.getName(), cityBean.getOrder()));
                }
                int cityAreaListSize = cityAreaList.size();
                for (int option3 = 0; option3 < cityAreaListSize; option3++) {//遍历小区
                    RegionFromNetJsonBean.CityBean.AreaBean areaBean = cityAreaList.get(option3);
                    options3SubSubItems.add(areaBean);

                    // The area index is searched across every city of every province, not only the
                    // city matched above. It ends up holding the position of the last area
                    // anywhere whose code equals areaCode.
                    if (areaBean.getCode() == areaCode) {
                        areaIndex = option3;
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
                    // The picker indices address the parallel lists built above. A negative city
                    // index gives null for both city and area; a negative area index gives null
                    // for the area only.
                    listener.onSelected(options1Items.get(options1),
                            options2 >= 0 ? options2Items.get(options1).get(options2) : null,
                            options2 >= 0 && options3 >= 0 ? options3Items.get(options1).get(options2).get(options3) : null
                    );
                }
            }
        }).build();

        // With no city preselected, only the province and city lists go to the picker; a valid
        // cityCode also supplies the area lists.
        if (cityCode < 0) {
            pvOptions.setPicker(options1Items, options2Items, null);
        } else {
            pvOptions.setPicker(options1Items, options2Items, options3Items);
        }
        pvOptions.setSelectOptions(provincialIndex, cityIndex, areaIndex);//默认选中项
        pvOptions.show();
    }

    public interface OnSelectedListener {
        void onSelected(RegionFromNetJsonBean provinceBean, RegionFromNetJsonBean.CityBean cityBean,
                        RegionFromNetJsonBean.CityBean.AreaBean areaBean);
    }

}
