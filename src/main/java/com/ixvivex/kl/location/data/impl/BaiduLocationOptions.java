/*
 * Immutable holder of the settings read by BaiduLocationDataSource.startLocation; despite their
 * names, the set* methods only return values. The first seven come from the constructor, and the
 * last four return fixed values: simulated GPS off, ignore-kill-process on, location description
 * off and auto-notify mode off.
 */
package com.ixvivex.kl.location.data.impl;

import com.ixvivex.kl.location.data.LocationConstants;
import com.ixvivex.kl.location.data.itf.ILocationOptions;

/**
 * Description : 百度SDK定位参数
 */
public class BaiduLocationOptions implements ILocationOptions {

    private LocationConstants.LocationMode mLocationMode;

    /**
     * Request interval in milliseconds; LocationDataManager passes 0.
     */
    private int scanSpan;

    private boolean openGps;

    private boolean isNeedAddress;

    /**
     * Coordinate system name handed to the SDK, such as bd09ll used by LocationDataManager.
     */
    private String coorType;

    private boolean notify;

    /**
     * Returned by setIgnoreCacheException and passed to the SDK's SetIgnoreCacheException.
     */
    private boolean cacheException;


    public BaiduLocationOptions(LocationConstants.LocationMode locationMode, int scanSpan, boolean openGps,
                                boolean isNeedAddress, String coorType, boolean notify, boolean cacheException) {
        this.mLocationMode = locationMode;
        this.scanSpan = scanSpan;
        this.openGps = openGps;
        this.isNeedAddress = isNeedAddress;
        this.coorType = coorType;
        this.notify = notify;
        this.cacheException = cacheException;
    }


    @Override
    public LocationConstants.LocationMode setLocationMode() {
        return mLocationMode;
    }

    @Override
    public int setScanSpan() {
        return scanSpan;
    }

    @Override
    public boolean setOpenGps() {
        return openGps;
    }

    @Override
    public boolean setIsNeedAddress() {
        return isNeedAddress;
    }

    @Override
    public String setCoorType() {
        return coorType;
    }

    @Override
    public boolean setLocationNotify() {
        return notify;
    }

    @Override
    public boolean setIgnoreCacheException() {
        return cacheException;
    }

    @Override
    public boolean setEnableSimulateGps() {
        return false;
    }

    @Override
    public boolean setIgnoreKillProcess() {
        return true;
    }

    @Override
    public boolean setIsNeedLocationDescribe() {
        return false;
    }

    @Override
    public boolean setOpenAutoNotifyMode() {
        return false;
    }
}
