package com.ixvivex.kl.module.user.compat.healthdata.entity;

import com.ixvivex.kl.healthy.model.HealthModel;

/**
 * 绑定设备的返回与查询结果里的设备项
 */
public class DeviceBindEntity extends HealthModel.BindDevicesBean {
}
