package com.ixvivex.kuliaobase.bluetooth.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * API 21 以下的扫描结果转给 ScanBindCallback
 */
public class CustomLeScanBindCallback implements BluetoothAdapter.LeScanCallback {

    private final ScanBindCallback callback;
    private final List<BluetoothDevice> devices = new ArrayList<>();

    public CustomLeScanBindCallback(ScanBindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
        callback.nextScan(new ArrayList<>(devices));
    }
}
