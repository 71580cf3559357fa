package com.ixvivex.kl.test.location.bean;

/**
 * 定位类型
 */
public enum  LocationType {
    /**
     * 离线定位
     */
    OffLineLocation,

    /**
     * 网路定位
     */
    NetWorkLocation,

    /**
     * GPS定位
     */
    GpsLocation
}
