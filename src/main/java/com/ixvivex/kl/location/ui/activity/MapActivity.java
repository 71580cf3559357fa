/*
 * Shows a Baidu map for picking, viewing or searching a place, and returns the chosen latitude,
 * longitude and address to the caller. The static show methods put the mode into intent extras.
 * onCreate binds the views, builds the listeners and then reads those extras in initCodeLogic,
 * which ends in initMapView. initMapView picks the start point: given coordinates, a forward
 * geocode of an address, a city POI search for group use, or a live location fix. These paths feed
 * handleLocationData or the POI listener, and reverse geocode results fill the candidate list
 * through refreshMapData. mCurrentSelectedLatLng and mSelectedAddress hold the current choice,
 * which the cancel and search click listeners in this package read.
 */
package com.ixvivex.kl.location.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.blankj.utilcode.util.Utils;
import com.ixvivex.kl.location.data.LocationDataManager;
import com.ixvivex.kl.location.data.itf.ILocationListener;
import com.ixvivex.kl.location.data.itf.ILocationResult;
import com.ixvivex.kl.location.ui.adapter.MapAdapter;
import com.ixvivex.kl.location.ui.adapter.ViewHolder;
import com.ixvivex.ixvivex.R;
import com.ixvivex.kuliaobase.base.KLActivity;
import com.ixvivex.kuliaobase.toast.ToastManager;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MapActivity extends KLActivity {
    private static final String TAG = "MapActivity";
    private RelativeLayout mCommonTitleBar;
    private TextView mTvCancel;
    private MapView mapView;

    private RelativeLayout rlWrapSearch;
    /**
     * Package-private so that SearchClickListener can read the typed search text.
     */
    EditText etSearchAddress;
    private TextView tvSearch;

    private FrameLayout flWrapList;
    private ListView lvContent;
    private ProgressBar pbLoading;

    private BaiduMap mBaiduMap;

    //传递地址信息，纬度，经度，以获取区域编码
    boolean mNeedRegionDetail = false;
    /**
     * Written by CancelClickListener, which shows it and then dismisses it before finishing.
     */
    DialogPlus dialog;
    /**
     * Set only when the "static" extra is present. It hides the search bar, the list and the
     * cancel view, and it turns off all map gestures.
     */
    private boolean isStaticMap = false;
    //默认为非群位置共享逻辑
    boolean isFromGroup = false;
    //是否首次定位
    private boolean isFirstLoc = true;
    //是否已点击搜索按钮
    boolean isSearchBtnClicked = false;

    //register location callback
    private ILocationListener locationListener;

    //逆Geo检索实例
    GeoCoder mGeoCoder;
    //定位图标
    private BitmapDescriptor mGeoIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_geo);
    /**
     * Starts as null. Written by refreshMapData, the list item listener and the POI result
     * listener, and read by CancelClickListener when it builds the result.
     */
    LatLng mCurrentSelectedLatLng;
    /**
     * Starts as an empty string, so cancel shows a toast until a geocode, POI or list pick
     * supplies an address.
     */
    String mSelectedAddress = "";
    /**
     * The last position given to handleLocationData. Before that, it is the map's initial target.
     */
    private LatLng mLatLng;

    //poi search
    PoiSearch mPoiSearch;
    private OnGetPoiSearchResultListener mOnGetPoiSearchResultListener;
    PoiCitySearchOption mPoiCitySearchOption;
    /**
     * The adapter's backing list. refreshMapData clears and refills this same list in place, so
     * the adapter sees the new rows.
     */
    private List<PoiInfo> mPoiInfoList;
    /**
     * The screen point of the map's target. It is read only after layout, inside the posted
     * runnable.
     */
    private Point mCenterPoint;
    private OnGetGeoCoderResultListener geoCoderListener;

    private MapListAdapter mMapListAdapter;

    private AdapterView.OnItemClickListener poiClickListener;
    private BaiduMap.OnMarkerClickListener onMarkerClickListener;
    private ImageView mPointer;

    //跳转地图页面
    public static void showMapForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MapActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    //静态地图，不可拖动、不可搜索
    public static void showStaticMap(Context context, double longitude, double latitude, String desc) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("static", true);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("address", desc);
        context.startActivity(intent);
    }

    /**
     * Given coordinates outside group mode, initMapView passes them straight to
     * handleLocationData. This triggers a reverse geocode that later overwrites intentRegionCode.
     */
    public static void showMapWithRegionDetail(Activity activity, double longitude, double latitude, int regionCode, int result) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("regionCode", regionCode);
        intent.putExtra("needRegionDetail", true);
        activity.startActivityForResult(intent, result);
    }

    /**
     * With an address and no coordinates, initMapView forward-geocodes the address, using it as
     * both the city and the address.
     */
    public static void showMapWithRegionDetail(Activity activity, String address, int regionCode, int result) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("regionCode", regionCode);
        intent.putExtra("needRegionDetail", true);
        activity.startActivityForResult(intent, result);
    }

    /**
     * With no location extras, initMapView starts a live location fix.
     */
    public static void showMapWithRegionDetail(Activity activity, int result) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("needRegionDetail", true);
        activity.startActivityForResult(intent, result);
    }

    //群位置共享，跳转地图页面
    public static void showMapFromGroup(Activity activity, double longitude, double latitude, String cityName, String address, int requestCode) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("isFromGroup", true);//是否为群聊时调用地图显示
        // Coordinates are stored only when both are positive. For example, latitude 30 with
        // longitude -1 adds neither, so initMapView runs a POI search on cityName and address
        // instead.
        if (latitude > 0 && longitude > 0) {
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
        }
        intent.putExtra("cityName", cityName);
        intent.putExtra("address", address);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
        initListener();
        initCodeLogic();
    }

    private void initView() {
        mCommonTitleBar = (RelativeLayout) findViewById(R.id.ctb_title);
        mapView = (MapView) findViewById(R.id.mapView);
        rlWrapSearch = (RelativeLayout) findViewById(R.id.rl_wrap_search);
        etSearchAddress = (EditText) findViewById(R.id.et_search_address);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        flWrapList = (FrameLayout) findViewById(R.id.fl_wrap_list);
        lvContent = (ListView) findViewById(R.id.lv_content);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void initListener() {
        mTvCancel.setOnClickListener(new CancelClickListener(this));
        tvSearch.setOnClickListener(new SearchClickListener(this));
        locationListener = new ILocationListener() {
            @Override
            public void onReceivedLocation(ILocationResult result, int code, String err) {
                if (null == mapView)
                    return;
                float direction = 0f;
                direction = result.direction();
                double userLati = result.latitude();
                double userLongi = result.longitude();

                // A fix at exactly 0,0 is treated as a failure: the activity shows a toast and
                // closes.
                if (userLati == 0 && userLongi == 0) {
                    ToastManager.getInstance().shortToast(R.string.location_failed);
                    finish();
                } else {
                    handleLocationData(direction, userLati, userLongi);
                }
            }
        };
        geoCoderListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {//正Geo搜索实现
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // After a search click, handleLocationData sees the flag and starts a reverse
                    // geocode that refills the list. Otherwise, handleLocationData only moves the
                    // camera on the first fix, so the list is filled here with the geocoded
                    // address and no POIs.
                    if (isSearchBtnClicked) {//点击搜索并获取结果
                        handleLocationData(0f, result.getLocation().latitude, result.getLocation().longitude);
                    } else {
                        handleLocationData(0f, result.getLocation().latitude, result.getLocation().longitude);
                        refreshMapData(result.getAddress(), result.getLocation(), null);
                    }
                } else {
                    ToastManager.getInstance().shortToast(R.string.no_search_result);
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {//逆Geo搜索实现
                // On failure it only logs, so the list and the current choice stay as they were.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Log.i(TAG, "onGetReverseGeoCodeResult, 没有找到检索结果");
                } else {
                    Log.i(TAG, "逆编码结果:" + result.getAddress());
                    ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
                    Log.i(TAG, "addressComponent.countryName->" + addressComponent.countryName
                            + "\naddressComponent.countryCode->" + addressComponent.countryCode
                            + "\naddressComponent.province->" + addressComponent.province
                            + "\naddressComponent.city->" + addressComponent.city
                            + "\naddressComponent.district->" + addressComponent.district
                            + "\naddressComponent.street->" + addressComponent.street
                            + "\naddressComponent.streetNumber->" + addressComponent.streetNumber
                            + "\naddressComponent.adcode->" + addressComponent.adcode + "\n");
                    refreshMapData(result.getAddress(), result.getLocation(), result.getPoiList());
                    // Replaces any region code from the intent with the adcode of the last
                    // reverse-geocoded place. The cancel handler's nonzero check then uses this
                    // value.
                    intentRegionCode = addressComponent.adcode;
                }
            }
        };

        poiClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked first. Clearing the map removes old markers before the new
                // marker is added below.
                mMapListAdapter.setNotifyTip(position);
                mBaiduMap.clear();
                PoiInfo info = (PoiInfo) mMapListAdapter.getItem(position);
                mCurrentSelectedLatLng = info.location;
                // Prefers the POI name and falls back to the address when the name is empty. The
                // centre row built by refreshMapData has an empty name, so picking it returns its
                // address.
                mSelectedAddress = TextUtils.isEmpty(info.name) ? info.address : info.name;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mCurrentSelectedLatLng);
                mBaiduMap.animateMapStatus(u);
                runShakeAnimation(mPointer);
                addOverlay(mCurrentSelectedLatLng, mGeoIcon, 0.5f, 0.5f);
                Log.i(TAG, "poi clicked:info.address->" + info.address + "\n" +
                        "info.name->" + info.name + "\n" +
                        "info.postCode->" + info.postCode);
            }
        };

        onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Inflated without a parent. When no address is chosen, the text keeps the
                // layout's default.
                View v = LayoutInflater.from(MapActivity.this).inflate(R.layout.pop_map_marker, null);
                TextView textView = (TextView) v.findViewById(R.id.pop_text);
                if (!TextUtils.isEmpty(mSelectedAddress)) {
                    textView.setText(mSelectedAddress);
                }
                LatLng ll = marker.getPosition();
                InfoWindow mInfoWindow = new InfoWindow(v, ll, -40);
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning true marks the marker click as handled.
                return true;
            }
        };
        mOnGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                if (poiResult == null || poiResult.getAllPoi() == null || poiResult.getAllPoi().size() <= 0) {
                    ToastManager.getInstance().shortToast(R.string.no_search_result);
                } else {
                    mBaiduMap.clear();
                    // Only the first POI is used. Unlike a list pick, the address becomes the
                    // selection even when the POI has a name.
                    PoiInfo info = poiResult.getAllPoi().get(0);
                    mCurrentSelectedLatLng = info.location;
                    mSelectedAddress = info.address;
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mCurrentSelectedLatLng);
                    mBaiduMap.animateMapStatus(u);
                    runShakeAnimation(mPointer);
                    addOverlay(mCurrentSelectedLatLng, mGeoIcon, 0.5f, 0.5f);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        };
    }

    private String intentAddress;
    String intentCityName;
    int intentRegionCode;
    private double intentLat;
    private double intentLng;

    private void initCodeLogic() {
        // Each option is decided by whether the extra is present, not by its value. Extras that
        // are absent leave the defaults, for example intentLat and intentLng stay at 0.
        if (getIntent().hasExtra("static")) {
            isStaticMap = true;
            rlWrapSearch.setVisibility(View.GONE);
            flWrapList.setVisibility(View.GONE);
            mTvCancel.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("address"))
            intentAddress = getIntent().getStringExtra("address");
        //从聊天进入时隐藏搜索栏
        if (getIntent().hasExtra("isFromChat")) {
            rlWrapSearch.setVisibility(View.GONE);
        }
        if (getIntent().hasExtra("needRegionDetail")) {
            mNeedRegionDetail = true;
        }
        if (getIntent().hasExtra("regionCode")) {
            intentRegionCode = getIntent().getIntExtra("regionCode", 0);
        }
        if (getIntent().hasExtra("longitude") && getIntent().hasExtra("latitude")) {
            intentLat = getIntent().getDoubleExtra("latitude", 0.0d);
            intentLng = getIntent().getDoubleExtra("longitude", 0.0d);
        }
        if (getIntent().hasExtra("isFromGroup")) {
            isFromGroup = true;
            flWrapList.setVisibility(View.GONE);
            String placeholder = getString(R.string.input_search_address) + getString(R.string.current_city_only);
            etSearchAddress.setHint(placeholder);
        }
        if (getIntent().hasExtra("cityName")) {
            intentCityName = getIntent().getStringExtra("cityName");
        }
        // Created here and shown later. The posted runnable in initMapView sets its bitmap and
        // adds it over the map.
        mPointer = new ImageView(Utils.getApp().getApplicationContext());
        initMapView();
    }

    private void initMapView() {
        // Gesture lock, zoom, the marker listener and the POI listener are all set before any
        // search is started below.
        mapView.showZoomControls(true);
        //获取地图
        mBaiduMap = mapView.getMap();
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        if (isStaticMap) {
            mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
        }
        //MapStatusUpdateFactory管理地图状态，ZoomTo设置地图缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(mOnGetPoiSearchResultListener);
        mPoiInfoList = new ArrayList<>();

        mapView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that it runs after layout, when targetScreen has real values. The
                // pointer's bottom tip sits on the map centre: with centre 540,800 and a 60 by 90
                // bitmap, x is 540 - 30 = 510 and y is 800 - 90 = 710.
                mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
                int centerPointX = mCenterPoint.x;
                int centerPointY = mCenterPoint.y;
                //For pointer image
                Bitmap center = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_location_chatbox);
                mPointer.setImageBitmap(center);
                mPointer.setX(centerPointX - center.getWidth() / 2);
                mPointer.setY(centerPointY - center.getHeight());
                ((ViewGroup) mapView.getParent()).addView(mPointer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        });

        mLatLng = mBaiduMap.getMapStatus().target;
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

        if (isStaticMap) {
            // In static mode, coordinates are used only when both are nonzero. If either is zero,
            // the address is geocoded instead; with no address either, the map keeps its default
            // target.
            if (intentLat != 0.0d && intentLng != 0.0d) {
                LatLng desLatLng = new LatLng(intentLat, intentLng);
                MapStatusUpdate lu = MapStatusUpdateFactory.newLatLng(desLatLng);
                mBaiduMap.animateMapStatus(lu);
            } else if (!TextUtils.isEmpty(intentAddress)) {
                GeoCodeOption desGeo = new GeoCodeOption();
                desGeo.city(intentAddress);
                desGeo.address(intentAddress);
                mGeoCoder.geocode(desGeo);
            }
        } else {
            // Zero for both means the intent had no usable coordinates, because that is the
            // default the extras leave.
            if (intentLat == 0.0d && intentLng == 0.0d) {
                if (isFromGroup) {
                    // The group POI search uses the caller's city name and address as the keyword.
                    // Its result goes to the POI listener, not to the geocoder.
                    mPoiCitySearchOption = new PoiCitySearchOption().city(intentCityName).keyword(intentAddress);
                    mPoiSearch.searchInCity(mPoiCitySearchOption);
                } else {
                    if (!TextUtils.isEmpty(intentAddress)) {
                        GeoCodeOption op = new GeoCodeOption();
                        op.city(intentAddress);
                        op.address(intentAddress);
                        mGeoCoder.geocode(op);
                    } else {
                        //取实时位置
                        startLocation();
                    }
                }
            } else {
                //intent中已存在经纬度
                if (isFromGroup) {
                    //获取实时位置
                    startLocation();
                } else {
                    // This is the first call, so isFirstLoc is still true. handleLocationData
                    // moves the camera here and starts a reverse geocode.
                    handleLocationData(0f, intentLat, intentLng);
                }
            }
        }
        // The list adapter wraps mPoiInfoList, which refreshMapData later fills from the geocoder
        // callbacks.
        mMapListAdapter = new MapListAdapter(getApplicationContext(), mPoiInfoList, R.layout.item_map_list);
        lvContent.setAdapter(mMapListAdapter);
        lvContent.setOnItemClickListener(poiClickListener);
    }

    private void startLocation() {
        // Only the GPS provider is checked. If GPS is off, the screen closes with a toast; if
        // there is no location service at all, the fix is requested anyway.
        LocationManager service = (LocationManager) Utils.getApp().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (service != null) {
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                ToastManager.getInstance().shortToast(R.string.please_open_location_switch);
                finish();
            } else {
                LocationDataManager.getInstance().startLocation(Utils.getApp().getApplicationContext(), locationListener);
            }
        } else {
            LocationDataManager.getInstance().startLocation(Utils.getApp().getApplicationContext(), locationListener);
        }
    }

    private void stopLocation() {
        // The listener is removed before stopping, so a late fix cannot reach a screen that is
        // stopping.
        if (null != locationListener) {
            LocationDataManager.getInstance().removeLocationListener(locationListener);
        }
        LocationDataManager.getInstance().stopLocation();
    }

    /**
     * Every call updates the location dot and mLatLng. Only the first fix, or the first one after
     * a search, moves the camera and starts a reverse geocode, so later live fixes do not replace
     * the user's pick.
     */
    private void handleLocationData(float direction, double userLati, double userLongi) {
        MyLocationData data = new MyLocationData.Builder()//
                .accuracy(0f)//
                .direction(direction)//
                .latitude(userLati)//
                .longitude(userLongi).build();
        mBaiduMap.setMyLocationData(data);
        mLatLng = new LatLng(userLati, userLongi);
        // 当isSearchBtnClicked为true表示点击了搜索按钮，需要将位置设为搜索结果的位置，否则循环覆盖
        if (isFirstLoc || isSearchBtnClicked) {//如果是第一次定位，或者点击了搜索按钮
            Log.i(TAG, "isFirstLoc || isSearchBtnClicked...............");
            // Both flags are cleared, so the next calls only move the dot until another search
            // sets isSearchBtnClicked.
            isFirstLoc = false;
            isSearchBtnClicked = false;
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
            mBaiduMap.animateMapStatus(u);
            //mLatLng来查找地理信息
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
        }
    }

    private void refreshMapData(String address, LatLng location, List<PoiInfo> poiInfoList) {
        // The centre row has an empty name and comes first, followed by any POIs from the reverse
        // geocode. A null POI list leaves only that row.
        PoiInfo center = new PoiInfo();
        center.address = address;
        center.location = location;
        center.name = "";
        mPoiInfoList.clear();
        mPoiInfoList.add(center);
        if (poiInfoList != null) {
            mPoiInfoList.addAll(poiInfoList);
        }
        // Selecting row 0 also calls notifyDataSetChanged, which makes the list show the rebuilt
        // data.
        mMapListAdapter.setNotifyTip(0);
        lvContent.setSelection(0);
        // Clears the markers so that only the centre pointer marks the new selection. The
        // selection fields are then set to the centre row.
        mBaiduMap.clear();
        pbLoading.setVisibility(View.GONE);
        runShakeAnimation(mPointer);
        mCurrentSelectedLatLng = location;
        mSelectedAddress = address;
    }

    /**
     * @param point BD09坐标点
     */
    private void addOverlay(LatLng point, BitmapDescriptor icon, float anchorX, float anchorY) {
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(icon)
                .draggable(true);
        // The anchor is set only when both values are positive. Otherwise, the marker keeps the
        // SDK's default anchor.
        if (anchorX > 0f && anchorY > 0f) {
            option.anchor(anchorX, anchorY);
        }
        mBaiduMap.addOverlay(option);
    }

    private void runShakeAnimation(View v) {
        //1.2.3.4分别是控件在动画执行前后的左上右下坐标点对应起始和结束坐标的横纵坐标
        TranslateAnimation a = new TranslateAnimation(0, 0, 0, 10);
        a.setDuration(500);
        CycleInterpolator ci = new CycleInterpolator(1.0f);
        a.setInterpolator(ci); // 自己的动画，上下移动
        v.startAnimation(a);
    }

    /**
     * Always reports RESULT_OK. A null bundle still returns an empty intent.
     */
    final void finishActivityForResult(Bundle data) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The geocoder and POI search are destroyed before the map view. The map view gets its
        // onDestroy last, after the activity's own teardown.
        mGeoIcon = null;
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        mapView.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Turns the location layer back on after onStop turned it off. Location updates themselves
        // are not started again here.
        if (mBaiduMap != null)
            mBaiduMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen is no longer visible.
        stopLocation();
        if (mBaiduMap != null)
            mBaiduMap.setMyLocationEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView's pause and resume follow the activity's, as the Baidu SDK requires.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * notifyTip is the index of the row showing the selected tick, and -1 means none.
     */
    private class MapListAdapter extends MapAdapter<PoiInfo> {
        private int notifyTip = -1;

        public MapListAdapter(Context context, List<PoiInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        public void setNotifyTip(int position) {
            this.notifyTip = position;
            notifyDataSetChanged();
        }

        @Override
        public void convert(ViewHolder helper, PoiInfo item, int position) {
            helper.setText(R.id.place_name, item.name);
            helper.setText(R.id.place_address, item.address);
            ImageView imageView = (ImageView) helper.getView(R.id.place_select);
            // Rows are recycled, so every row other than the selected one must have its tick
            // cleared explicitly.
            if (notifyTip == position) {
                imageView.setImageResource(R.mipmap.ic_contact_list_selected);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }
}
