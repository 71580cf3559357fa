package com.ixvivex.kl.personalhomepage.model;

import com.ixvivex.kl.widget.pick_view.listener.IPickerViewData;

import java.util.List;

/**
 * Province of the region JSON (id, code, name, order); cities in provinceList, areas in sub.
 */
public class RegionFromNetJsonBean implements IPickerViewData {
    private int id;
    private int code;
    private String name;
    private int order;
    private List<CityBean> provinceList;

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public List<CityBean> getProvinceList() {
        return provinceList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public class CityBean implements IPickerViewData {
        private int id;
        private int code;
        private String name;
        private int order;
        private List<AreaBean> sub;

        public CityBean() {
        }

        public CityBean(int id, int code, String name, int order, List<AreaBean> sub) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.order = order;
            this.sub = sub;
        }

        public int getId() {
            return id;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getOrder() {
            return order;
        }

        public List<AreaBean> getSub() {
            return sub;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }

        public class AreaBean implements IPickerViewData {
            private int id;
            private int code;
            private String name;
            private int order;

            public AreaBean(int id, int code, String name, int order) {
                this.id = id;
                this.code = code;
                this.name = name;
                this.order = order;
            }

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
