// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): places whose name fits the typed text.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
        public String key;
        public LatLng pt;
    }

    List<SuggestionInfo> list;

    public List<SuggestionInfo> getAllSuggestions() {
        return list;
    }
}
