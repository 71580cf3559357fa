package com.ixvivex.kl.healthy.model;

/**
 * 已绑定的一只设备（health-act/binding、updateDeviceName 的返回，HealthModel.bindDevices 的元素）
 */
public class HealthBinding extends HealthModel.BindDevicesBean {
}
