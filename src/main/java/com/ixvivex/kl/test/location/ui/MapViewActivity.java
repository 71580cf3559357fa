/*
 * Lets the user view or pick a place on a Baidu map, choosing its behaviour from the "type" intent
 * extra: SHOW_LOC only displays a given point with its address, GET_POI starts from the device
 * position, and GET_ADDRESS geocodes a passed province, city and area and keeps the choice inside
 * them. Setup runs onCreate, then initView and initData, and initMap runs only once location
 * permission is held. initMap ends by calling parseData, so the map exists before anything moves
 * it. When a map move ends, the centre is reverse-geocoded, the address is shown and nearby POIs
 * fill the list. send returns the checked POI plus the stored address component as the activity
 * result.
 */
package com.ixvivex.kl.test.location.ui;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kl.test.location.adapter.SearchPoiResultAdapter;
import com.ixvivex.kl.test.location.bean.Location;
import com.ixvivex.kl.test.location.bean.Poi;
import com.ixvivex.kl.test.location.callback.LocationCallback;
import com.ixvivex.kl.test.location.model.LocationModel;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;
import com.ixvivex.kuliaobase.toast.ToastManager;

public class MapViewActivity extends AppCompatActivity {

    private MapView mapView;
    private TextView titleView;
    private TextView searchView;
    private LocationModel viewModel;
    private RecyclerView poiSearchResult;
    private BaiduMap baiduMap;
    private ImageView ivMarker;
    private TextView tvShowAddress;
    /**
     * Tells onMapStatusChangeFinish whether to reverse-geocode the new centre. A touch-down sets
     * it true. Tapping a list item sets it false, so the camera move that the tap causes does not
     * replace the list the user is choosing from.
     */
    private boolean changePoi = true;
    private String title;
    /**
     * Name of a LocationManager.Type constant taken from the intent. Every mode check compares
     * against it, and null leaves the screen without a mode.
     */
    private String type;
    /**
     * Text for the SHOW_LOC marker window; only that mode reads it.
     */
    private String address;
    private String province;
    private String city;
    /**
     * Not null once GET_ADDRESS setup passes, because parseData turns a missing area into an empty
     * string. Empty means the choice is limited by city only.
     */
    private String area;
    /**
     * Province, city and district of the current result. It is set by each reverse geocode outside
     * SHOW_LOC or by a search result, and send refuses to finish while it is null.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent;

    /**
     * Runs when a POI row is tapped: recentres on that POI and shows its text without starting a
     * new lookup.
     */
    private SearchPoiResultAdapter.ItemClick itemClick = new SearchPoiResultAdapter.ItemClick() {
        @Override
        public void click(Poi poi) {
            PoiInfo poiInfo = poi.getPoiInfo();
            // 地图停止后会回调一次显示中心点，因此要在这个方法中进行标识
            changePoi = false;
            showCurrentLocation(0, poiInfo.location.latitude, poiInfo.location.longitude, 0);
            showInfoWindow(poiInfo.address, poiInfo.name);
        }
    };
    private SearchPoiResultAdapter mAdapter = new SearchPoiResultAdapter(itemClick);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_map_view);
        if (Build.VERSION.SDK_INT >= 21) {
            // Alpha 112 of 255 gives a translucent black status bar on API 21 and above, where
            // setStatusBarColor exists.
            getWindow().setStatusBarColor(Color.argb(112, 0, 0, 0));
        }
        viewModel = ViewModelProviders.of(this).get(LocationModel.class);
        initView();
        // initData must follow initView, since initMap and parseData use the views found there.
        initData();
    }

    private void initView() {
        mapView = findViewById(R.id.mapView);
        titleView = findViewById(com.ixvivex.kimui.R.id.tv_title);
        searchView = findViewById(R.id.tv_search);
        ivMarker = findViewById(R.id.ivMarker);
        tvShowAddress = findViewById(R.id.tvShowAddress);
        poiSearchResult = findViewById(R.id.rvSearchResult);
        poiSearchResult.setAdapter(mAdapter);
        // A span count of one makes the grid a single-column list.
        poiSearchResult.setLayoutManager(new GridLayoutManager(this, 1));
    }

    private void parseData() {
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        // Without a type, no mode is set up and the title stays unset.
        if (type == null) return;

        titleView.setText(title);
        if (type.equals(LocationManager.Type.SHOW_LOC.name())) {
            // Missing coordinates default to 0.0.
            double latitude = getIntent().getDoubleExtra("lat", 0.0);
            double longitude = getIntent().getDoubleExtra("lng", 0.0);
            address = getIntent().getStringExtra("address");
            // Display mode offers no sending or searching, only the passed point.
            findViewById(R.id.tv_send).setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            showCurrentLocation(0, latitude, longitude, 0);
        } else {
            findViewById(R.id.tv_send).setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            poiSearchResult.setVisibility(View.VISIBLE);
            if (type.equals(LocationManager.Type.GET_POI.name())) {
                showLoc();
            } else if (type.equals(LocationManager.Type.GET_ADDRESS.name())) {
                province = getIntent().getStringExtra("province");
                city = getIntent().getStringExtra("city");
                area = getIntent().getStringExtra("area");
                // A city is required because the address lookup and the bounds checks in
                // getCurrentAddressInfo and send compare against it.
                if (city == null) {
                    finish();
                    ToastManager.getInstance().shortToast("传入的城市不能为空");
                    return;
                }
                if (area == null) {
                    // An empty area means no district limit in later checks, and it keeps
                    // area.isEmpty() from running on null.
                    area = "";
                }
                showCurrentLocation(province, city, area);
            }
        }
    }

    private void showLoc() {
        LocationManager instance = LocationManager.getInstance();
        instance.getLocation(new LocationCallback() {
            @Override
            public void failed(int code, String msg) {
                ToastManager.getInstance().shortToast("定位失败");
            }

            @Override
            public void next(int code, Location loc) {
                // The fix's radius and bearing feed the location dot's accuracy and direction.
                showCurrentLocation(loc.getRadius(), loc.getLat(), loc.getLng(), loc.getDirection());
            }
        });
    }

    private void initData() {
        if (checkPermission()) {
            initMap();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 100; onRequestPermissionsResult ignores the code and checks the
                // permission itself.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                ToastManager.getInstance().shortToast("您没有定位权限");
            }
        }
    }

    private void initMap() {
        baiduMap = mapView.getMap();
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 18 matches the value showCurrentLocation uses when it moves the map.
        builder.zoom(18.0f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Every manual gesture starts with ACTION_DOWN, so the move that follows counts as
                // a user move that needs a new lookup.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // 手动地图移动
                    changePoi = true;
                }
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                // 位置信息已固定，不用请求POI信息
                if (LocationManager.Type.SHOW_LOC.toString().equals(type)) return;
                // Clears overlays, such as an earlier info window, as soon as the camera starts
                // moving.
                baiduMap.clear();
                // 地图重新定位时隐藏地址显示
                if (tvShowAddress.getVisibility() == View.VISIBLE) {
                    tvShowAddress.setVisibility(View.GONE);
                    tvShowAddress.setText("");
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // 位置信息已固定或者不是根据地图移动请求poi信息就不请求
                if (LocationManager.Type.SHOW_LOC.toString().equals(type) || !changePoi) return;

                // mapStatus.target is the new map centre, the point the fixed centre pin marks.
                getCurrentAddressInfo(mapStatus.target);
            }
        });
        // Called last, so baiduMap exists and the listeners are set before parseData moves the
        // map.
        parseData();
    }

    /**
     * 显示位置的提示信息
     * @param address 地址
     * @param name 名称
     */
    private void showInfoWindow(String address, String name) {
        // Falls back to the name when the address is blank; with both blank, the current display
        // is left as it is. Example: address " " and name "Park" shows "Park".
        if (address == null || address.trim().isEmpty()) {
            if (name == null || name.trim().isEmpty()) {
                return;
            }
            address = name;
        }

        ivMarker.setVisibility(View.VISIBLE);
        tvShowAddress.setVisibility(View.VISIBLE);
        tvShowAddress.setText(address);
    }

    private void getCurrentAddressInfo(LatLng currentLatLng) {
        // The observer is bound to this activity's lifecycle, so results arriving after it is
        // destroyed are not delivered.
        viewModel.getLocationByLatLng(currentLatLng).observe(this, new Observer<ReverseGeoCodeResult>() {
            @Override
            public void onChanged(@Nullable ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.getPoiList() != null &&
                        !reverseGeoCodeResult.getPoiList().isEmpty()) {
                    // In GET_ADDRESS mode, a centre outside the allowed region snaps back by
                    // geocoding the original province, city and area. This happens when there is
                    // no district, or when no area was given and the result city is not contained
                    // in the passed city. Example: passed city "Hangzhou" and result city
                    // "Shanghai" recentres on Hangzhou.
                    if (LocationManager.Type.GET_ADDRESS.toString().equals(type)) {
                        if (reverseGeoCodeResult.getAddressDetail().district == null) {
                            // 不在当前区内
                            showCurrentLocation(province, city, area);
                            return;
                        } else {
                            if (area.isEmpty()) {
                                if (!city.contains(reverseGeoCodeResult.getAddressDetail().city)) {
                                    // 不在当前市内
                                    showCurrentLocation(province, city, area);
                                    return;
                                }
                            }
                        }
                    }
                    // The reverse-geocoded address is shown first, then showCurrentLocationPoi
                    // overwrites it with the first POI's text.
                    showInfoWindow(reverseGeoCodeResult.getAddress(), "");
                    if (!LocationManager.Type.SHOW_LOC.toString().equals(type)) {
                        addressComponent = reverseGeoCodeResult.getAddressDetail();
                        // The result's own location is geocoded a second time to fill the list.
                        showCurrentLocationPoi(reverseGeoCodeResult.getLocation());
                    }
                } else {
                    ToastManager.getInstance().shortToast("获取位置信息失败");
                }
            }
        });
    }

    /**
     * 获取当前的 POI 信息
     * @param currentLatLng 地图中心点
     */
    private void showCurrentLocationPoi(LatLng currentLatLng) {
        viewModel.getLocationByLatLng(currentLatLng).observe(this, new Observer<ReverseGeoCodeResult>() {
            @Override
            public void onChanged(@Nullable ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.getPoiList() != null &&
                        !reverseGeoCodeResult.getPoiList().isEmpty()) {
                    // The list is replaced rather than appended to, so it reflects a single
                    // centre.
                    mAdapter.clear();
                    for (int i = 0; i < reverseGeoCodeResult.getPoiList().size(); i++) {
                        Poi poi = new Poi(reverseGeoCodeResult.getPoiList().get(i));
                        // The first POI starts checked, so send has a selection before the user
                        // taps anything.
                        if (i == 0) {
                            poi.setChecked(true);
                        }
                        mAdapter.addData(poi);
                    }
                    PoiInfo poiInfo = reverseGeoCodeResult.getPoiList().get(0);
                    showInfoWindow(poiInfo.address, poiInfo.name);
                }
                else {
                    ToastManager.getInstance().shortToast("暂无搜索结果");
                }
            }
        });
    }

    /**
     * 移动地图到相应位置
     */
    private void showCurrentLocation(float accuracy, double lat, double lng, float direction) {
        baiduMap.setMyLocationEnabled(true);
        // 定位数据
        MyLocationData myLocationData = new MyLocationData.Builder()
                .accuracy(accuracy)
                // 方向信息
                .direction(direction).latitude(lat).longitude(lng).build();
        // Moves the camera to the point at zoom 18 with animation. In non-display modes, the move
        // fires the status listener, which starts a lookup only while changePoi is true.
        if (baiduMap != null) {
            baiduMap.setMyLocationData(myLocationData);
            MapStatus.Builder mapBuilder = new MapStatus.Builder();
            mapBuilder.target(new LatLng(lat, lng));
            mapBuilder.zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapBuilder.build()));
        }

        // SHOW_LOC hides the centre pin and instead pins a window with the address at the exact
        // point, since in that mode the map is not used for picking.
        if (LocationManager.Type.SHOW_LOC.toString().equals(type)) {
            ivMarker.setVisibility(View.GONE);
            View inflate = View.inflate(mapView.getContext(), R.layout.base_layout_map_loc_marker, null);
            TextView tvAddress = inflate.findViewById(R.id.tv_address);
            if (address != null && !address.isEmpty()) {
                tvAddress.setVisibility(View.VISIBLE);
            }
            else {
                tvAddress.setVisibility(View.GONE);
            }
            tvAddress.setText(address);
            // A y offset of 0 places the window directly at the point.
            InfoWindow infoWindow = new InfoWindow(inflate, new LatLng(lat, lng), 0);
            baiduMap.showInfoWindow(infoWindow);
        } else {
            ivMarker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据地理名称移动地图到相应位置
     * @param province 省
     * @param city 市
     * @param area 区
     */
    private void showCurrentLocation(String province, String city, String area) {
        // Forward geocoding: a null result leaves the map where it is and shows a toast; otherwise
        // the map recentres through the coordinate overload.
        viewModel.getLocationByAddress(province, city, area).observe(this, new Observer<LatLng>() {
            @Override
            public void onChanged(@Nullable LatLng latLng) {
                if (latLng == null) {
                    ToastManager.getInstance().shortToast("获取位置坐标失败");
                } else {
                    showCurrentLocation(0, latLng.latitude, latLng.longitude, 0);
                }
            }
        });
    }

    /**
     * 检查权限
     * @return 是否已有定位权限
     */
    private boolean checkPermission() {
        // Below API 23, permissions are granted at install, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    public void back(View view) {
        finish();
    }

    public void send(View view) {
        if (mAdapter.getData().isEmpty()) {
            ToastManager.getInstance().shortToast("暂无位置结果");
            return;
        }
        PoiInfo info = null;
        // If several items are checked, the last one wins; with none checked, info stays null and
        // sending stops.
        for (Poi poi : mAdapter.getData()) {
            if (poi.isChecked()) {
                info = poi.getPoiInfo();
            }
        }
        if (info == null || addressComponent == null) {
            ToastManager.getInstance().shortToast("暂无位置结果");
            return;
        }
        String t = addressComponent.district;
        // Repeats the GET_ADDRESS bounds check of getCurrentAddressInfo on the stored component,
        // because the component can also come from a search result.
        if (LocationManager.Type.GET_ADDRESS.name().equals(this.type)) {
            if (t == null) {
                ToastManager.getInstance().shortToast("您只能选择\"" + area + "\"以内的位置");
                return;
            } else {
                if (area.isEmpty()) {
                    if (!city.contains(addressComponent.city)) {
                        ToastManager.getInstance().shortToast("您只能选择\"" + city + "\"以内的位置");
                        return;
                    }
                }
            }
        }
        Intent intent = new Intent();
        String address = info.getAddress();
        // A blank address (null, empty or a single space) is replaced by the POI name.
        if (address == null || address.equals(" ") || address.isEmpty()) {
            address = info.getName();
        }
        intent.putExtra("address", address);
        intent.putExtra("province", addressComponent.province);
        intent.putExtra("city", addressComponent.city);
        // In GET_ADDRESS mode district is known to be non-null here, since a null district
        // returned earlier; in other modes it may be null.
        intent.putExtra("area", addressComponent.district);
        LatLng location = info.getLocation();
        intent.putExtra("lat", location.latitude);
        intent.putExtra("lng", location.longitude);
        // The caller reads address, province, city, area, lat and lng from this result.
        this.setResult(RESULT_OK, intent);
        finish();
    }

    public void toSearchActivity(View view) {
        Bundle bundle = null;
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, the tapped view becomes a shared element for the transition;
            // below that, bundle stays null.
            ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "");
            bundle = opts.toBundle();
        }
        Intent intent = new Intent(this, LocationSearchResActivity.class);
        String area;
        String city;
        // Only GET_ADDRESS limits the search to the passed city and area; other modes send empty
        // strings.
        if (LocationManager.Type.GET_ADDRESS.name().equals(type)) {
            area = this.area == null || this.area.isEmpty() ? "" : this.area;
            city = this.city;
        } else {
            area = "";
            city = "";
        }
        intent.putExtra("area", area);
        intent.putExtra("city", city);
        // Request code 100. The callback receives the chosen LatLng under "location" and an
        // address component under "address".
        KIMRouter.start(this, intent, 100, bundle,  new RequestCallBack() {
            @Override
            public void next(Intent resIntent) {
                LatLng loc = resIntent.getParcelableExtra("location");
                Location location = new Location();
                location.setLat(loc.latitude);
                location.setLng(loc.longitude);
                // Replacing addressComponent here lets send use the searched place without another
                // reverse geocode.
                addressComponent = resIntent.getParcelableExtra("address");
                // Fills the list for the searched point, then moves the camera there.
                showCurrentLocationPoi(loc);
                showCurrentLocation(0, loc.latitude, loc.longitude, 0);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. Any result re-reads the permission, starting the map if
        // it was granted and closing the screen otherwise.
        if (checkPermission()) {
            initMap();
        } else {
            ToastManager.getInstance().shortToast("您拒绝了定位权限，将不能使用该功能！");
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Baidu's MapView needs these lifecycle calls forwarded from the activity.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // baiduMap is null if permission was never granted, because only initMap assigns it.
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }
}
