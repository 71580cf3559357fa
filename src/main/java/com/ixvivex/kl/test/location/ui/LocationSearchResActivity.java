/*
 * Lets the user type a place name and pick one of the nearby points of interest, then returns that
 * place to the caller. Text of two or more characters is geocoded to coordinates, and those
 * coordinates are then reverse-geocoded. The reverse result's POIs fill the list, and its address
 * detail is kept. A row tap checks the kept address against the optional city and area limits from
 * the Intent. If it passes, the screen finishes with RESULT_OK.
 */
package com.ixvivex.kl.test.location.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixvivex.kl.test.location.adapter.SearchPoiResultAdapter;
import com.ixvivex.kl.test.location.bean.Poi;
import com.ixvivex.kl.test.location.model.LocationModel;
import com.ixvivex.kl.utils.KeyboardUtils;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.toast.ToastManager;

/**
 * 地址选择界面
 */
public class LocationSearchResActivity extends AppCompatActivity{
    private LocationModel viewModel;
    private EditText editText;
    private RecyclerView recyclerView;
    private SearchPoiResultAdapter mAdapter;
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    /**
     * Both limits are read from the launching Intent in onCreate. When both are empty, any place
     * is accepted.
     */
    private String area,city;
    /**
     * Both lookups are held so their observers can be removed when a new search starts; otherwise
     * replies to old searches could still change the list.
     */
    private LiveData<LatLng> addressData;
    private LiveData<ReverseGeoCodeResult> poiData;
    private SearchPoiResultAdapter.ItemClick itemClick = new SearchPoiResultAdapter.ItemClick() {
        @Override
        public void click(Poi poi) {
            // The address comes from the last reverse-geocode result, not from the tapped POI. It
            // stays null until a result with POIs has arrived.
            if (addressComponent == null) {
                ToastManager.getInstance().shortToast("位置信息获取失败");
                return;
            }
            // When either limit is set, the city must match exactly. If area is also set, the
            // district must match too. For example, city "Hangzhou" with area "Xihu" rejects a
            // result in district "Binjiang".
            if (!area.isEmpty() || !city.isEmpty()) {
                if (!city.equals(addressComponent.city)) {
                    ToastManager.getInstance().shortToast("您只能选择\"" + city + "\"以内的位置");
                    return;
                } else if (!area.isEmpty() && !area.equals(addressComponent.district)) {
                    ToastManager.getInstance().shortToast("您只能选择\"" + area + "\"以内的位置");
                    return;
                }
            }
            Intent intent = new Intent();
            // The caller reads the address detail from "address" and the tapped POI's coordinates
            // from "location".
            intent.putExtra("address", addressComponent);
            intent.putExtra("location", poi.getPoiInfo().getLocation());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    {
        // This runs in the instance initializer, after itemClick has been assigned, because
        // initializers run in textual order. If the adapter were built earlier, it would get a
        // null callback and ignore every tap.
        mAdapter = new SearchPoiResultAdapter(itemClick);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_location_search_res);
        area = getIntent().getStringExtra("area");
        city = getIntent().getStringExtra("city");
        viewModel = ViewModelProviders.of(this).get(LocationModel.class);
        editText = (EditText) findViewById(R.id.edt_search_loc);
        recyclerView = (RecyclerView) findViewById(com.ixvivex.kimui.R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(mAdapter);
        // Hides the check marks; the selection state still changes on each tap.
        mAdapter.setShowCheckView(false);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                KeyboardUtils.show(editText.getContext(), editText);
            }
        }, 1000);
        addListener();
    }

    private void addListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = editText.getText().toString().trim();
                // Keys shorter than two characters are ignored. The key serves as both city and
                // address, and each accepted change replaces the observers of the previous search.
                if (key.isEmpty() || key.length() < 2) {
                    return;
                }
                if (addressData != null) {
                    addressData.removeObservers(LocationSearchResActivity.this);
                }
                if (poiData != null) {
                    poiData.removeObservers(LocationSearchResActivity.this);
                }
                addressData = viewModel.getLocationByAddress("",key,key);
                // The coordinates go straight into the reverse lookup. A failed geocode only shows
                // a toast, and the list keeps its earlier contents.
                addressData.observe(LocationSearchResActivity.this, new Observer<LatLng>() {
                    @Override
                    public void onChanged(@Nullable LatLng latLng) {
                        getPoiList(latLng);
                    }
                });
            }
        });
    }

    private void getPoiList(LatLng latLng) {
        // Only the newest reverse lookup stays bound to the list.
        if (poiData != null) {
            poiData.removeObservers(LocationSearchResActivity.this);
        }
        poiData = viewModel.getLocationByLatLng(latLng);
        poiData.observe(LocationSearchResActivity.this, new Observer<ReverseGeoCodeResult>() {
            @Override
            public void onChanged(@Nullable ReverseGeoCodeResult result) {
                // An empty result leaves the earlier list and address as they were; only a result
                // with POIs replaces both.
                if (result == null || result.getPoiList() == null || result.getPoiList().isEmpty()) {
                    ToastManager.getInstance().shortToast("暂无搜索结果");
                    return;
                }
                addressComponent = result.getAddressDetail();
                // Clearing first makes the list show only this result's POIs, each one starting
                // unchecked.
                mAdapter.clear();
                for (PoiInfo info : result.getPoiList()) {
                    mAdapter.addData(new Poi(info));
                }
            }
        });
    }

    /**
     * Finishes without setting a result, so the caller gets RESULT_CANCELED.
     */
    public void back(View view) {
        finish();
    }
}
