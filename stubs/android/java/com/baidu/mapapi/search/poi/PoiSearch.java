// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): keyword search in a city over the local place list.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        PoiResult r = new PoiResult();
        r.pois = Places.find(option.city, option.keyword);
        if (!r.pois.isEmpty()) {
            r.error = SearchResult.ERRORNO.NO_ERROR;
        }
        Places.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
