/*
 * Serializable location record that BaiduLocationDataSource builds from SDK fixes or a manual city
 * and stores as a string. Fields are public and may be empty; the accessors fill gaps with
 * defaults, giving 中国, 北京 and DEFAULT_CITY_NAME for empty nation, province and city, and 0 for
 * absent numbers. locationType maps raw SDK types onto the LOC_TYPE constants, and cityCode
 * derives a code from the names before falling back to the stored one.
 */
package com.ixvivex.kl.location.data.impl;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.Utils;
import com.ixvivex.kl.location.data.LocationConstants;
import com.ixvivex.kl.location.data.itf.ILocationResult;

import java.io.Serializable;

/**
 * Description : 百度SDK定位结果类
 */
public class BaiduLocationResult implements ILocationResult, Serializable {
    public int mLocationType;
    public double mLatitude;
    public double mLongitude;
    public float mDirection;
    public String mAddress;
    public String mCity;
    public String mProvince;
    public String mNation;
    public String mArea;
    public String mStreet;
    public int mCityCode;

    public BaiduLocationResult() {
    }

    /**
     * Longitude comes before latitude in this parameter list.
     */
    public BaiduLocationResult(int mLocationType, double mLongitude, double mLatitude, float mDirection, String mAddress, String mNation,
                               String mProvince, String mCity, String mArea, String mStreet, int mCityCode) {
        this.mLocationType = mLocationType;
        this.mLongitude = mLongitude;
        this.mLatitude = mLatitude;
        this.mDirection = mDirection;
        this.mAddress = mAddress;
        this.mNation = mNation;
        this.mProvince = mProvince;
        this.mCity = mCity;
        this.mArea = mArea;
        this.mStreet = mStreet;
        this.mCityCode = mCityCode;
    }

    @Override
    public int locationType() {
        // Raw SDK types other than GPS, network and offline map to LOC_TYPE_OTHER.
        switch (mLocationType) {
            case BDLocation.TypeGpsLocation:
                return LocationConstants.LOC_TYPE_GPS;
            case BDLocation.TypeNetWorkLocation:
                return LocationConstants.LOC_TYPE_NETWORK;
            case BDLocation.TypeOffLineLocation:
                return LocationConstants.LOC_TYPE_OFFLINE;
            default:
                return LocationConstants.LOC_TYPE_OTHER;
        }
    }

    @Override
    public Double latitude() {
        // Both branches return the stored value boxed; a zero latitude comes back as 0.0.
        if (mLatitude != 0) {
            return mLatitude;
        } else {
            return 0.0;
        }
    }

    @Override
    public Double longitude() {
        if (mLongitude != 0) {
            return mLongitude;
        } else {
            return 0.0;
        }
    }

    @Override
    public Float direction() {
        if (mDirection != 0) {
            return mDirection;
        } else {
            return 0f;
        }
    }

    @Override
    public String address() {
        return mAddress;
    }

    @Override
    public String nation() {
        if (TextUtils.isEmpty(mNation)) {
            return "中国";
        }
        return mNation;
    }

    @Override
    public String province() {
        if (TextUtils.isEmpty(mProvince)) {
            return "北京";
        }
        return mProvince;
    }

    @Override
    public String city() {
        if (TextUtils.isEmpty(mCity)) {
            return LocationConstants.DEFAULT_CITY_NAME;
        }
        return mCity;
    }

    @Override
    public String area() {
        return mArea;
    }

    @Override
    public String street() {
        return mStreet;
    }

    /**
     * 根据行政区域将城市名转换成城市code
     */
    @Override
    public int cityCode() {
        // Order: code looked up from the names, then the stored mCityCode, then DEFAULT_CITY_CODE
        // (110100).
        if (getCityCode() != 0) {
            return getCityCode();
        } else if (mCityCode != 0) {
            return mCityCode;
        } else {
            return LocationConstants.DEFAULT_CITY_CODE;
        }
    }

    private int getCityCode() {
        String address;
        try {
            // Looks up using the defaulted names, so a result with no city asks for the default 北京
            // and 北京市 names. If the lookup returns "a,310100", the second comma-separated field
            // gives 310100; a null string, a missing field or non-numeric text throws and yields
            // 0.
            address = com.ixvivex.kl.location.utils.Utils.getCityCodeByCityName(Utils.getApp().getApplicationContext(), province(), city(), area(), street());
            return Integer.valueOf(address.split(",")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
