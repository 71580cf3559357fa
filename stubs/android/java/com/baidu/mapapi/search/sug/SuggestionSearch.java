// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): suggestions from the local place list.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        SuggestionResult r = new SuggestionResult();
        r.list = new ArrayList<>();
        for (PoiInfo p : Places.find(option.city, option.keyword)) {
            SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
            s.key = p.name;
            s.pt = p.location;
            r.list.add(s);
        }
        if (!r.list.isEmpty()) {
            r.error = SearchResult.ERRORNO.NO_ERROR;
        }
        Places.post(() -> {
            if (listener != null) {
                listener.onGetSuggestionResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
