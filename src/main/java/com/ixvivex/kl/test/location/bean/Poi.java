/*
 * Pairs a map search PoiInfo with a checked flag that the list adapter uses for single selection;
 * new instances start unchecked.
 */
package com.ixvivex.kl.test.location.bean;

import com.baidu.mapapi.search.core.PoiInfo;

public class Poi {
    /**
     * The adapter sets this on the tapped entry and clears it on every other entry.
     */
    private boolean checked;
    private PoiInfo poiInfo;

    public Poi(PoiInfo poiInfo) {
        checked = false;
        this.poiInfo = poiInfo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    @Override
    public String toString() {
        return "Poi{" +
                "checked=" + checked +
                ", poiInfo=" + poiInfo.toString() +
                '}';
    }
}
