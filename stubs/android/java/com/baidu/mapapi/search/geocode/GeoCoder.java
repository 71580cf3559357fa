// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): address to point and point to address, answered
// from the local place list (core.Places).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        GeoCodeResult r = new GeoCodeResult();
        List<PoiInfo> found = Places.find(option.city, option.address);
        if (!found.isEmpty()) {
            r.error = SearchResult.ERRORNO.NO_ERROR;
            r.location = found.get(0).location;
            r.address = found.get(0).address;
        }
        Places.post(() -> {
            if (listener != null) {
                listener.onGetGeoCodeResult(r);
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        List<PoiInfo> near = Places.near(option.location);
        if (!near.isEmpty()) {
            PoiInfo p = near.get(0);
            ReverseGeoCodeResult.AddressComponent a = new ReverseGeoCodeResult.AddressComponent();
            a.countryName = "中国";
            a.province = p.province;
            a.city = p.city;
            a.district = p.district;
            a.street = "";
            a.streetNumber = "";
            r.error = SearchResult.ERRORNO.NO_ERROR;
            r.location = option.location;
            r.address = p.address;
            r.detail = a;
            r.pois = near;
        }
        Places.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
