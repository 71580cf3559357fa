/*
 * Implements ILocation on the Baidu location SDK. init initialises the SDK and keeps the context;
 * startLocation builds a new LocationClient from the option getters and registers a listener that
 * turns one callback into a BaiduLocationResult, reports it and stops the client. Successful fixes
 * are kept in memory and stored serialised under LOC_KEY_STR; a manually chosen city is kept in
 * memory and stored under LOC_MANUAL_KEY. Queries read the in-memory result, then the stored
 * strings, then the client's last known location.
 */
package com.ixvivex.kl.location.data.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.ixvivex.kl.location.data.LocationConstants;
import com.ixvivex.kl.location.data.itf.ILocation;
import com.ixvivex.kl.location.data.itf.ILocationListener;
import com.ixvivex.kl.location.data.itf.ILocationOptions;
import com.ixvivex.kl.location.data.itf.ILocationResult;

/**
 * Description : 百度SDK的定位实现
 */
public class BaiduLocationDataSource implements ILocation {
    /**
     * Replaced on every startLocation, after the previous client is stopped.
     */
    private LocationClient locationClient;
    /**
     * Kept so stopLocation can unregister the listener from the current client.
     */
    private BDAbstractLocationListener mBDAbstractLocationListener;
    /**
     * Latest result from a callback or from setLocationCity; getCurrentLocationResult returns it
     * before reading storage.
     */
    private ILocationResult mILocationResult;
    /**
     * Context from init, used by getLastLocationResult to create a client when none exists yet.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        SDKInitializer.initialize(context);
        this.mContext = context;
    }

    @Override
    public void startLocation(Context context, ILocationOptions locationOptions, ILocationListener locationListener) {
        // Stops and unregisters any earlier client before the field is overwritten, so only the
        // newest request delivers callbacks.
        stopLocation();
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();

        // Translates the app's three modes one to one into the SDK's modes; the option getters are
        // named set* but only return values.
        switch (locationOptions.setLocationMode()) {
            case High_Accuracy:
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                break;
            case Battery_Saving:
                option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                break;
            case Device_Sensors:
                option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
                break;
        }
        option.setScanSpan(locationOptions.setScanSpan());  // 可选，设置发起定位请求的间隔，int类型，单位ms
        option.setOpenGps(locationOptions.setOpenGps());  // 可选，设置是否使用gps，启用GPS前需要开启设备的GPS功能，否则依然是网络定位
        option.setIsNeedAddress(locationOptions.setIsNeedAddress());    // 可选，设置是否需要地址信息，默认不需要
        option.setCoorType(locationOptions.setCoorType());              // 可选，设置定位结果的坐标系，默认gcj02
        option.setLocationNotify(locationOptions.setLocationNotify());  // 可选，设置是否当卫星定位有效时按照1S/1次频率输出GPS定位结果，默认false
        option.SetIgnoreCacheException(locationOptions.setIgnoreCacheException());
        locationClient.setLocOption(option);
        mBDAbstractLocationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                int locType = bdLocation.getLocType();
                Log.i("BaiduLocation", "loc type = " + locType);
                switch (locType) {
                    case BDLocation.TypeGpsLocation:
                    case BDLocation.TypeNetWorkLocation:
                    case BDLocation.TypeOffLineLocation: {
                        // A fix with a zero longitude or latitude or without a city is reported as
                        // a failure with the raw type, even when the type itself is valid.
                        if (bdLocation.getLongitude() != 0 && bdLocation.getLatitude() != 0 && !TextUtils.isEmpty(bdLocation.getCity())) {
                            // The city code stored here is always the default;
                            // BaiduLocationResult.cityCode() looks the real one up from the names
                            // later. The constructor takes longitude before latitude.
                            mILocationResult = new BaiduLocationResult(bdLocation.getLocType(), bdLocation.getLongitude(),
                                    bdLocation.getLatitude(), bdLocation.getDirection(), bdLocation.getAddrStr(),
                                    bdLocation.getCountry(), bdLocation.getProvince(), bdLocation.getCity(),
                                    bdLocation.getDistrict(), bdLocation.getStreet(), LocationConstants.DEFAULT_CITY_CODE);
                            // Success passes LOC_TYPE_GPS (0) as the error argument whatever the
                            // fix type; the actual type stays in the result. The listener is
                            // notified before the result is stored, so a storage failure is only
                            // printed.
                            locationListener.onReceivedLocation(mILocationResult, LocationConstants.LOC_TYPE_GPS, "location succeed");
                            try {
                                com.ixvivex.kl.location.utils.Utils.saveString(
                                        Utils.getApp().getApplicationContext(),
                                        LocationConstants.LOC_KEY_STR,
                                        com.ixvivex.kl.location.utils.Utils.serializeObject(mILocationResult));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mILocationResult = new BaiduLocationResult();
                            locationListener.onReceivedLocation(mILocationResult, locType, "location value is null");
                        }
                        // Every path ends by stopping the client, so each startLocation yields at
                        // most one report.
                        stopLocation();
                        break;
                    }
                    // Any other SDK type gives an empty result with the raw type as the error
                    // argument.
                    default:
                        mILocationResult = new BaiduLocationResult();
                        locationListener.onReceivedLocation(mILocationResult, locType, "location type is invalid");
                        stopLocation();
                        break;

                }

            }
        };
        locationClient.registerLocationListener(mBDAbstractLocationListener);
        locationClient.start();
    }

    @Override
    public ILocationResult getLastLocationResult() {
        // Order: stored fix, then the client's last known location (creating a client from the
        // init context if none exists), then null if init never ran or none is known. A stored value that fails to
        // deserialise falls through.
        String lastLocationResult = com.ixvivex.kl.location.utils.Utils.getString(Utils.getApp().getApplicationContext(), LocationConstants.LOC_KEY_STR);
        if (lastLocationResult != null) {
            try {
                return (ILocationResult) com.ixvivex.kl.location.utils.Utils.deSerializationObject(lastLocationResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (locationClient != null) {
            BDLocation bdLocation = locationClient.getLastKnownLocation();
            if (bdLocation == null) {
                return null;
            }
            return new BaiduLocationResult(bdLocation.getLocType(), bdLocation.getLongitude(),
                    bdLocation.getLatitude(), bdLocation.getDirection(), bdLocation.getAddrStr(),
                    bdLocation.getCountry(), bdLocation.getProvince(), bdLocation.getCity(),
                    bdLocation.getDistrict(), bdLocation.getStreet(), LocationConstants.DEFAULT_CITY_CODE);
        } else {
            if (mContext != null) {
                // The created client stays in the field, so later calls take the branch above and
                // stopLocation will stop it.
                locationClient = new LocationClient(mContext);
                BDLocation bdLocation = locationClient.getLastKnownLocation();
                if (bdLocation == null) {
                    return null;
                }
                return new BaiduLocationResult(bdLocation.getLocType(), bdLocation.getLongitude(),
                        bdLocation.getLatitude(), bdLocation.getDirection(), bdLocation.getAddrStr(),
                        bdLocation.getCountry(), bdLocation.getProvince(), bdLocation.getCity(),
                        bdLocation.getDistrict(), bdLocation.getStreet(), LocationConstants.DEFAULT_CITY_CODE);
            } else {
                return null;
            }
        }
    }

    @Override
    public ILocationResult getCurrentLocationResult() {
        // Order: in-memory result, then the stored automatic fix, then an empty result; the manual
        // city is only seen here when setLocationCity has put it in memory.
        if (mILocationResult != null) {
            return mILocationResult;
        }
        String lastLocationResult = com.ixvivex.kl.location.utils.Utils.getString(Utils.getApp().getApplicationContext(), LocationConstants.LOC_KEY_STR);
        try {
            if (!TextUtils.isEmpty(lastLocationResult)) {
                return (ILocationResult) com.ixvivex.kl.location.utils.Utils.deSerializationObject(lastLocationResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BaiduLocationResult();
    }

    @Override
    public void setLocationCity(String city, int cityCode) {
        // The manual result carries only the city name and code, with type LOC_TYPE_OTHER and zero
        // coordinates; it also becomes the in-memory current result.
        mILocationResult = new BaiduLocationResult(LocationConstants.LOC_TYPE_OTHER, 0, 0, 0f,
                null, null, null, city, null, null, cityCode);
        try {
            com.ixvivex.kl.location.utils.Utils.saveString(Utils.getApp().getApplicationContext(), LocationConstants.LOC_MANUAL_KEY, com.ixvivex.kl.location.utils.Utils.serializeObject(mILocationResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ILocationResult getManualLocationResult() {
        // Null when nothing is stored or the stored string fails to deserialise.
        String result = com.ixvivex.kl.location.utils.Utils.getString(Utils.getApp().getApplicationContext(), LocationConstants.LOC_MANUAL_KEY);
        if (!TextUtils.isEmpty(result)) {
            try {
                return (ILocationResult) com.ixvivex.kl.location.utils.Utils.deSerializationObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void clearLocationCity() {
        // Removes only the stored manual city; an in-memory result set by setLocationCity stays
        // until the next fix replaces it.
        com.ixvivex.kl.location.utils.Utils.clearString(Utils.getApp().getApplicationContext(), LocationConstants.LOC_MANUAL_KEY);
    }

    @Override
    public void stopLocation() {
        // The client field is kept after stopping, so getLastLocationResult can still query it.
        if (locationClient != null) {
            if (mBDAbstractLocationListener != null) {
                locationClient.unRegisterLocationListener(mBDAbstractLocationListener);
            }
            locationClient.stop();
        }
    }

    @Override
    public void removeLocationListener(ILocationListener locationListener) {

    }

}
