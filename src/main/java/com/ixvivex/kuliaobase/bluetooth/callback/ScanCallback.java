package com.ixvivex.kuliaobase.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 扫描设备回调：next 收到目前扫描到的全部设备（去重）
 */
public interface ScanCallback {
    void next(List<BluetoothDevice> bluetoothDeviceList);

    void failed(int errorCode);

    void finish();
}
