/*
 * Wraps the map SDK's current-location, keyword-suggestion and geocoding calls in a ViewModel.
 * Each call returns a new MutableLiveData that the callback later fills with postValue. A failure
 * or an empty result only shows a short toast, and the returned LiveData then never emits. The
 * SuggestionSearch and GeoCoder are created on first use, shared by later calls and destroyed in
 * onCleared.
 */
package com.ixvivex.kl.test.location.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kl.test.location.bean.Location;
import com.ixvivex.kl.test.location.callback.LocationCallback;
import com.ixvivex.kuliaobase.toast.ToastManager;

import java.util.List;

/**
 * LocationViewModel
 */
public class LocationModel extends ViewModel {
    private SuggestionSearch suggestionSearch;
    private PoiSearch poiSearch;
    private GeoCoder geoCoder;

    public LiveData<Location> getLocation() {
        // Each call starts its own request. postValue lets the callback deliver its result from
        // any thread.
        final MutableLiveData<Location> liveData = new MutableLiveData<>();
        LocationManager.getInstance().getLocation(new LocationCallback() {
            @Override
            public void next(int errorCode, Location location) {
                liveData.postValue(location);
            }

            @Override
            public void failed(int errorCode, String errorInfo) {
                ToastManager.getInstance().shortToast("定位失败");
            }
        });
        return liveData;
    }

    /**
     * 根据关键字检索地址信息
     * @param city 关键字城市
     * @param keyword 关键字地址信息
     */
    public LiveData<List<SuggestionResult.SuggestionInfo>> getAddressLocation(String city, String keyword) {
        final MutableLiveData<List<SuggestionResult.SuggestionInfo>> liveData = new MutableLiveData<>();
        if (suggestionSearch == null) {
            suggestionSearch = SuggestionSearch.newInstance();
        }
        // The listener is replaced on every call, so suggestion results go to the LiveData of the
        // most recent call.
        suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // A null or empty suggestion list is not posted, so the observer does not fire for
                // it.
                if (res.getAllSuggestions() != null && !res.getAllSuggestions().isEmpty()) {
                    liveData.postValue(res.getAllSuggestions());
                } else {
                    ToastManager.getInstance().shortToast("搜索不到结果");
                }
            }
        });
        SuggestionSearchOption sco = new SuggestionSearchOption();
        sco.city(city);
        // citylimit(true) keeps suggestions inside the given city.
        sco.citylimit(true);
        sco.keyword(keyword);
        suggestionSearch.requestSuggestion(sco);
        return liveData;
    }

    /**
     * Passing a non-null LatLng selects the reverse branch of getLocationByInfo, which posts the
     * whole ReverseGeoCodeResult, including its POI list and address detail.
     */
    public LiveData<ReverseGeoCodeResult> getLocationByLatLng(LatLng latLng) {
        final MutableLiveData<ReverseGeoCodeResult> liveData = new MutableLiveData<>();
        getLocationByInfo(liveData, null, null, null, latLng);
        return liveData;
    }

    /**
     * Passing a null LatLng selects the forward branch, which posts only the coordinates that were
     * found.
     */
    public LiveData<LatLng> getLocationByAddress(String province, String city, String address) {
        final MutableLiveData<LatLng> liveData = new MutableLiveData<>();
        getLocationByInfo(liveData, province, city, address, null);
        return liveData;
    }

    /**
     * Serves both lookups. The raw LiveData can carry either a LatLng or a ReverseGeoCodeResult,
     * and the type it receives depends only on whether latLng is null.
     */
    public void getLocationByInfo(MutableLiveData liveData, String province, String city, String address, LatLng latLng) {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        // The listener on the shared GeoCoder is replaced on each call, so results are posted to
        // the LiveData of the latest call.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                if (geoCodeResult == null || geoCodeResult.getLocation() == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastManager.getInstance().shortToast("获取位置坐标失败");
                } else {
                    liveData.postValue(geoCodeResult.getLocation());
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoCodeResult) {
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastManager.getInstance().shortToast("获取位置信息失败");
                } else {
                    liveData.postValue(geoCodeResult);
                }
            }
        });
        if (latLng == null) {
            // An empty address falls back to the city. For example, city "Hangzhou" with address
            // "" geocodes "Hangzhou" within "Hangzhou".
            address = address.isEmpty() ? city : address;
            GeoCodeOption geoCodeOption = new GeoCodeOption().address(address).city(city);
            geoCoder.geocode(geoCodeOption);
        } else {
            // Asks for the address and the nearby POIs within a radius of 500 around the point.
            // The search screen fills its list from those POIs.
            ReverseGeoCodeOption option = new ReverseGeoCodeOption()
                    .location(latLng)
                    .radius(500);
            geoCoder.reverseGeoCode(option);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Destroying the searchers releases them when the owner is gone. Setting the fields to
        // null lets a later call create them again.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
            suggestionSearch = null;
        }
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }
}
