/*
 * Wraps one ILocation implementation behind a singleton created on first call and forwards queries
 * to it. One of the init overloads must run first; until then start calls do nothing and queries
 * return null or an empty result. The listener list acts as a busy flag for the two context-taking
 * startLocation overloads, cleared by stopLocation or removeLocationListener; the single-argument
 * overload instead uses the static isCallBack flag to pass on only the first result.
 */
package com.ixvivex.kl.location.data;

import android.content.Context;

import com.ixvivex.kl.location.data.impl.BaiduLocationDataSource;
import com.ixvivex.kl.location.data.impl.BaiduLocationOptions;
import com.ixvivex.kl.location.data.impl.BaiduLocationResult;
import com.ixvivex.kl.location.data.itf.ILocation;
import com.ixvivex.kl.location.data.itf.ILocationListener;
import com.ixvivex.kl.location.data.itf.ILocationOptions;
import com.ixvivex.kl.location.data.itf.ILocationResult;
import com.ixvivex.kl.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 定位管理类
 */

@Deprecated
public class LocationDataManager {

    private static LocationDataManager instance = null;

    private ILocation mLocation;

    private List<ILocationListener> mILocationListeners = new ArrayList<>();

    /**
     * Static, so it is shared by every one-shot request and reset at each single-argument start.
     */
    private static boolean isCallBack = false;

    public static LocationDataManager getInstance() {
        if (instance == null) {
            instance = new LocationDataManager();
        }
        return instance;
    }

    public void init(Context context, ILocation location) {
        this.mLocation = location;
        this.mLocation.init(context);
    }

    public void init(Context context) {
        this.mLocation = new BaiduLocationDataSource();
        this.mLocation.init(context);
    }

    public void startLocation(Context context, ILocationOptions options, ILocationListener locationListener) {
        // A request is still registered, so this call is dropped rather than replacing it.
        if (mLocation == null || mILocationListeners.size() != 0) {
            return;
        }
        mLocation.startLocation(context, options, locationListener);
        mILocationListeners.add(locationListener);
    }

    public void startLocation(Context context, ILocationListener locationListener) {
        if (mLocation == null || mILocationListeners.size() != 0) {
            return;
        }
        // Defaults: high accuracy, scan span 0, GPS and address on, bd09ll coordinates, notify and
        // ignore-cache-exception on.
        mLocation.startLocation(context, new BaiduLocationOptions(LocationConstants.LocationMode.High_Accuracy, 0, true, true, "bd09ll", true, true), locationListener);
        mILocationListeners.add(locationListener);
    }


    public void startLocation(ILocationListener locationListener) {
        if (mLocation == null) return;
        isCallBack = false;
        // Starts from the top activity and wraps the listener: every result stops location first,
        // and only the first one after this start reaches the caller.
        mLocation.startLocation(ActivityUtils.getTopActivity(), new BaiduLocationOptions(LocationConstants.LocationMode.High_Accuracy, 0, true, true, "bd09ll", true, true), new ILocationListener() {
            @Override
            public void onReceivedLocation(ILocationResult locationResult, int error, String message) {
                LocationDataManager.this.stopLocation();
                if (isCallBack) return;
                isCallBack = true;
                locationListener.onReceivedLocation(locationResult, error, message);
            }
        });
    }


    public void removeLocationListener(ILocationListener locationListener) {
        mILocationListeners.remove(locationListener);
    }


    public ILocationResult getLastLocationResult() {
        if (mLocation == null) return null;
        return mLocation.getLastLocationResult();
    }


    public ILocationResult getCurrentLocationResult() {
        if (mLocation == null) {
            // An empty result, whose accessors fall back to the default city and zero coordinates.
            return new BaiduLocationResult();
        } else {
            return mLocation.getCurrentLocationResult();
        }
    }

    public void setLocationCity(String city, int cityCode) {
        if (mLocation != null) {
            mLocation.setLocationCity(city, cityCode);
        }
    }

    public ILocationResult getManualLocationResult() {
        if (mLocation == null) {
            return null;
        } else {
            return mLocation.getManualLocationResult();
        }
    }

    public void clearLocationCity() {
        if (mLocation != null) {
            mLocation.clearLocationCity();
        }
    }

    public void stopLocation() {
        if (mILocationListeners.size() >= 1) {
            mILocationListeners.clear();
        }
        if (mLocation != null) {
            mLocation.stopLocation();
        }
    }
}
