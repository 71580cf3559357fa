package com.ixvivex.kl.location.data.itf;

import com.ixvivex.kl.location.data.LocationConstants;

/**
 * Despite the "set" prefix, every method here returns a value: the location implementation reads
 * each one from the caller to build its request.
 */
public interface ILocationOptions {

    /**
     * 设置坐标系类型
     *
     * @return
     */
    String setCoorType();

    /**
     * 设置扫描间隔
     *
     * @return
     */
    int setScanSpan();

    /**
     * 设置是否需要地址信息
     *
     * @return
     */
    boolean setIsNeedAddress();

    /**
     * 设置是否需要地址描述
     *
     * @return
     */
    boolean setIsNeedLocationDescribe();

    /**
     * 设置是否打开GPS
     *
     * @return
     */
    boolean setOpenGps();

    /**
     * 设置定位模式
     *
     * @return
     */
    LocationConstants.LocationMode setLocationMode();

    /**
     * 设置是否有结果是通知位置信息
     *
     * @return
     */
    boolean setLocationNotify();

    /**
     * 设置是否使用gps仿真
     *
     * @return
     */
    boolean setEnableSimulateGps();

    /**
     * 设置是否开启自动获取地址和位置语义化结果模式(android辅助定位模式)
     *
     * @return
     */
    boolean setOpenAutoNotifyMode();

    /**
     * 设置是否忽略异常信息的捕获
     *
     * @return
     */
    boolean setIgnoreCacheException();

    /**
     * 设置是否忽略服务结束过程中的回调
     *
     * @return
     */
    boolean setIgnoreKillProcess();
}
