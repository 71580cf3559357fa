package com.ixvivex.kl.search.model;

import com.ixvivex.kl.widget.pick_view.listener.IPickerViewData;

import java.util.List;

/**
 * assets/region2015.json 中的一个省：省下的市（provinceList），市下的区县（children）
 */
public class RegionJsonBean implements IPickerViewData {
    private int code;
    private String name;
    private List<CityBean> provinceList;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getProvinceList() {
        return provinceList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean implements IPickerViewData {
        private int code;
        private String name;
        private List<AreaBean> children;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<AreaBean> getChildren() {
            return children;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }

        public static class AreaBean implements IPickerViewData {
            private int code;
            private String name;

            public int getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            @Override
            public String getPickerViewText() {
                return name;
            }
        }
    }
}
