// Stand-in for the Baidu search SDK: its answers come from this small local list of places,
// searched by text or by distance (within 50 km), on the main thread after the call returns.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    private static final String[] LIST = {
            "天安门|北京市东城区东长安街|北京市|北京市|东城区|39.915119|116.403963",
            "王府井|北京市东城区王府井大街|北京市|北京市|东城区|39.914598|116.417606",
            "北京站|北京市东城区毛家湾胡同甲13号|北京市|北京市|东城区|39.909403|116.434654",
            "中关村|北京市海淀区中关村大街|北京市|北京市|海淀区|39.989567|116.316594",
            "北京西站|北京市丰台区莲花池东路118号|北京市|北京市|丰台区|39.901689|116.328165",
            "外滩|上海市黄浦区中山东一路|上海市|上海市|黄浦区|31.245105|121.497244",
            "人民广场|上海市黄浦区人民大道|上海市|上海市|黄浦区|31.238068|121.480589",
            "广州塔|广州市海珠区阅江西路222号|广东省|广州市|海珠区|23.112223|113.331084",
    };
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static List<PoiInfo> all() {
        List<PoiInfo> list = new ArrayList<>();
        for (String s : LIST) {
            String[] f = s.split("\\|");
            PoiInfo p = new PoiInfo();
            p.name = f[0];
            p.address = f[1];
            p.province = f[2];
            p.city = f[3];
            p.district = f[4];
            p.location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
            list.add(p);
        }
        return list;
    }

    /** Places within 50 km of the point, nearest first. */
    public static List<PoiInfo> near(LatLng point) {
        List<PoiInfo> list = new ArrayList<>();
        if (point == null) {
            return list;
        }
        for (PoiInfo p : all()) {
            if (p.location.distanceTo(point) < 50000) {
                list.add(p);
            }
        }
        Collections.sort(list, (a, b) -> Double.compare(a.location.distanceTo(point), b.location.distanceTo(point)));
        return list;
    }

    /** Places in the city (any when empty) whose name or address holds the text (any when empty). */
    public static List<PoiInfo> find(String city, String text) {
        List<PoiInfo> list = new ArrayList<>();
        for (PoiInfo p : all()) {
            boolean inCity = city == null || city.isEmpty() || city.contains(p.city.replace("市", ""))
                    || p.city.contains(city);
            boolean match = text == null || text.isEmpty() || p.name.contains(text) || p.address.contains(text)
                    || text.contains(p.name) || text.contains(p.district);
            if (inCity && match) {
                list.add(p);
            }
        }
        // a city it does not know is only a hint (the search screen passes its key as the city)
        boolean known = false;
        for (PoiInfo p : all()) {
            known |= city != null && (city.contains(p.city.replace("市", "")) || p.city.contains(city));
        }
        if (list.isEmpty() && city != null && !city.isEmpty() && !known) {
            return find("", text);
        }
        return list;
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
