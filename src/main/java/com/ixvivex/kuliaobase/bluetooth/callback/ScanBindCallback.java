package com.ixvivex.kuliaobase.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 扫描可绑定设备回调：nextScan 收到目前扫描到的全部设备（去重）
 */
public interface ScanBindCallback {
    void nextScan(List<BluetoothDevice> bluetoothDeviceList);

    void failedScan(int errorCode);

    void finishScan();
}
