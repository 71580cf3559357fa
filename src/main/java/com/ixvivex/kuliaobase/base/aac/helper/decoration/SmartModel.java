package com.ixvivex.kuliaobase.base.aac.helper.decoration;

/**
 * SmartDecoration 的数据项：getType() 是分组标题
 */
public interface SmartModel {
    String getType();
}
