/*
 * Holds shared location constants: the fallback city code and name used when a result lacks them,
 * preference keys for the stored automatic and manual results, the LOC_TYPE codes that
 * BaiduLocationResult maps SDK fix types onto, and the requested positioning mode.
 */
package com.ixvivex.kl.location.data;

/**
 * Description : location常量类
 */
public class LocationConstants {
    public static final int DEFAULT_CITY_CODE = 110100;
    public static final String DEFAULT_CITY_NAME = "北京市";

    public static final String LOC_KEY_STR = "location";
    public static final String LOC_MANUAL_KEY = "loc_manual";

    public static final int LOC_TYPE_GPS = 0;
    public static final int LOC_TYPE_NETWORK = 1;
    public static final int LOC_TYPE_OFFLINE = 2;
    public static final int LOC_TYPE_OTHER = 3;

    public enum LocationMode {
        High_Accuracy, // 高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
        Battery_Saving, // 低功耗定位模式：这种定位模式下，不会使用GPS定位，只用网络定位，在室外环境下只发起网络定位也可以达到一个较好的定位结果；
        Device_Sensors  // 仅用设备定位模式：这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位；
    }
}
