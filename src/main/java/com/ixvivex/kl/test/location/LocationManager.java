package com.ixvivex.kl.test.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.ixvivex.kl.test.location.bean.Location;
import com.ixvivex.kl.test.location.bean.LocationType;
import com.ixvivex.kl.test.location.callback.LocationCallback;
import com.ixvivex.kl.test.location.ui.MapViewActivity;
import com.ixvivex.kuliaobase.aspect.annotation.RequestPermission;
import com.ixvivex.kuliaobase.router.KIMRouter;
import com.ixvivex.kuliaobase.router.callback.RequestCallBack;

/**
 * 地图基础封装类
 */

public final class LocationManager {
    /**
     * Singleton wrapper around the Baidu location client and the map screen. init must run before
     * any method that reads sApplication.
     */
    private final static String TAG = "LocationManager";

    /**
     * Extra keys used both to pass arguments into MapViewActivity and to read its result back.
     * Changing a value breaks both directions.
     */
    public final static String LNG = "lng";
    public final static String LAT = "lat";
    public final static String TITLE = "title";
    public final static String TYPE = "type";
    public final static String CITY = "city";
    public final static String PROVINCE = "province";
    public final static String AREA = "area";
    public final static String ADDRESS = "address";

    private static Application sApplication;
    private LocationClient client;

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class Builder {
        private static final LocationManager MANAGER = new LocationManager();
    }

    private LocationManager() {

    }

    /**
     * Only the first call takes effect, and later calls are ignored. The SDK coordinate type is
     * set to BD09LL here, matching the result coordinates requested in getOption.
     */
    public static synchronized void init(Application mApplication) {
        if (sApplication == null) {
            sApplication = mApplication;
            SDKInitializer.initialize(sApplication);
            SDKInitializer.setCoordType(CoordType.BD09LL);
        }
    }

    public Context getApplication() {
        return sApplication;
    }

    /**
     * 获取单例
     */
    public static LocationManager getInstance() {
        return Builder.MANAGER;
    }

    /**
     * 获取定位配置
     */
    public LocationClientOption getOption(int span) {
        // getOption, getLocation and hasPermission dereference sApplication directly and throw
        // NullPointerException if init was never called.
        android.location.LocationManager locationManager = (android.location.LocationManager) sApplication.getSystemService(Context.LOCATION_SERVICE);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setIsNeedLocationPoiList(true);//是否需要POI的电话和地址等详细信息
        // High accuracy is used only when the GPS provider is enabled. Otherwise the client falls
        // back to battery saving mode.
        if (locationManager != null && locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        } else {
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        }
        option.setCoorType(CoordType.BD09LL.name());// 设置返回的定位结果坐标系
        option.setScanSpan(span);//多次定位
        return option;
    }

    public void getLocation(@NonNull final LocationCallback callback) {
        // Each call creates a new client and overwrites the field; the listener stops its own
        // client.
        final LocationClient locationClient = new LocationClient(sApplication);
        client = locationClient;
        client.setLocOption(getOption(0));
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stops the client before handling the result, so each getLocation call is meant
                // to give one callback.
                locationClient.stop();
                if (bdLocation == null) {
                    // A null result is reported with code -1.
                    callback.failed(-1, "定位失败");
                } else if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                        || bdLocation.getLocType() == BDLocation.TypeOffLineLocation
                        || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    Location location = new Location();
                    if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                        location.setLocationType(LocationType.GpsLocation);
                    } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                        location.setLocationType(LocationType.OffLineLocation);
                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                        location.setLocationType(LocationType.NetWorkLocation);
                    }
                    location.setAddress(bdLocation.getAddrStr());
                    location.setProvince(bdLocation.getProvince());
                    location.setCity(bdLocation.getCity());
                    location.setCountry(bdLocation.getCountry());
                    location.setFloor(bdLocation.getFloor());
                    location.setLat(bdLocation.getLatitude());
                    location.setLng(bdLocation.getLongitude());
                    location.setRadius(bdLocation.getRadius());
                    location.setDirection(bdLocation.getDirection());
                    location.setArea(bdLocation.getDistrict());
                    location.setStreet(bdLocation.getStreet());
                    callback.next(bdLocation.getLocType(), location);
                } else {
                    // Any location type other than GPS, offline or network counts as failure, and
                    // its type code is passed through.
                    callback.failed(bdLocation.getLocType(), "定位失败：" + bdLocation.getLocType());
                }
            }
        });
        client.start();
    }

    /**
     * Opens the map in SHOW_LOC mode with request code -1 and no callback, so no result comes
     * back.
     */
    @RequestPermission(permissions = Manifest.permission.ACCESS_FINE_LOCATION)
    public void showLocation(FragmentActivity activity, double lat, double lng, @NonNull String address) {
        //发送传参数
        Intent intent = new Intent(activity, MapViewActivity.class);
        intent.putExtra(LNG, lng);
        intent.putExtra(LAT, lat);
        intent.putExtra(TITLE, "位置");
        intent.putExtra(TYPE, Type.SHOW_LOC.toString());
        intent.putExtra(ADDRESS, address);
        KIMRouter.start(activity, intent, -1, null, null);
    }

    /**
     * Lets the user pick a point. requestCode must be in 0..255. A missing lat or lng extra reads
     * as 0, so 0 cannot be told apart from absent.
     */
    @RequestPermission(permissions = Manifest.permission.ACCESS_FINE_LOCATION)
    public void getPoiInfo(FragmentActivity activity, @IntRange(from = 0, to = 255) int requestCode, @NonNull final AddressCallback callback) {
        Intent intent = new Intent(activity, MapViewActivity.class);
        intent.putExtra(TITLE, "位置");
        intent.putExtra(TYPE, Type.GET_POI.toString());
        KIMRouter.start(activity, intent, requestCode, new RequestCallBack() {
            @Override
            public void next(Intent data) {
                String address = data.getStringExtra(ADDRESS);
                String province = data.getStringExtra(PROVINCE);
                String city = data.getStringExtra(CITY);
                String area = data.getStringExtra(AREA);
                double lat = data.getDoubleExtra(LAT, 0);
                double lng = data.getDoubleExtra(LNG, 0);
                callback.next(address, province, city, area, lat,lng);
            }
        });
    }

    /**
     * Like getPoiInfo, but preloads province, city and area into the map screen. Those values may
     * be null.
     */
    @RequestPermission(permissions = Manifest.permission.ACCESS_FINE_LOCATION)
    public void getAddress(FragmentActivity activity, String province, String city, String area, @IntRange(from = 0, to = 255) int requestCode,
                           @NonNull final AddressCallback callback) {
        Intent intent = new Intent(activity, MapViewActivity.class);
        intent.putExtra(TITLE, "位置");
        intent.putExtra(CITY, city);
        intent.putExtra(PROVINCE, province);
        intent.putExtra(AREA, area);
        intent.putExtra(TYPE, Type.GET_ADDRESS.toString());
        KIMRouter.start(activity, intent, requestCode, new RequestCallBack() {
            @Override
            public void next(Intent data) {
                String address = data.getStringExtra(ADDRESS);
                String province = data.getStringExtra(PROVINCE);
                String city = data.getStringExtra(CITY);
                String area = data.getStringExtra(AREA);
                double lat = data.getDoubleExtra(LAT, 0);
                double lng = data.getDoubleExtra(LNG, 0);
                callback.next(address, province, city, area, lat,lng);
            }
        });
    }

    /**
     * Sent as its name string under TYPE, so renaming a constant changes the value MapViewActivity
     * receives.
     */
    public static enum Type {
        SHOW_LOC,
        GET_POI,
        GET_ADDRESS
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without checking.
     */
    public boolean hasPermission() {
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            if (sApplication.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void releaseLocation() {
        if (client != null) {
            client.stop();
        }
    }

    /**
     * province, city and area may be null when the map screen does not return them.
     */
    public interface AddressCallback {
        //多余出来的数据是置空的
        void next(String address, @Nullable String province, @Nullable String city, @Nullable String area, double lat,double lng);
    }
}
