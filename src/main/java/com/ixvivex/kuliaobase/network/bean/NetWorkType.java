package com.ixvivex.kuliaobase.network.bean;

/**
 * 网络类型的回调
 */
public enum NetWorkType {
    /**
     * States handed to callbacks; unlike ReceiverNetWorkType there is no ALL.
     */
    NONE, //没有网络
    WIFI, //有WIFI
    MOBILE //用流量
}
