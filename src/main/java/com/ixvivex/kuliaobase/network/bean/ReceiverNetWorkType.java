package com.ixvivex.kuliaobase.network.bean;

/**
 * 处理方法中使用的注解上面，用于标记接收监听那个网络类型
 */
public enum ReceiverNetWorkType {
    /**
     * Filter a subscriber declares; ALL has no NetWorkType counterpart.
     */
    ALL, //全部监听，不管是流量、WIFI、没网络都收到
    MOBILE, //只要流量才会收到
    WIFI, //只有WIFI才会收到
    NONE //只有无网络才会收到
}
