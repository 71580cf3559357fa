package com.ixvivex.kuliaobase.bluetooth.callback;

/**
 * 蓝牙开关状态变化
 */
public interface BluetoothStateChangeListener {
    void turningOn();

    void turnOn();

    void turningOff();

    void turnOff();
}
