package com.ixvivex.kuliaobase.bluetooth.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;

import java.util.ArrayList;
import java.util.List;

/**
 * API 21+ 扫描结果转给 ScanCallback
 */
public class CustomScanCallback extends android.bluetooth.le.ScanCallback {

    private final ScanCallback callback;
    private final List<BluetoothDevice> devices = new ArrayList<>();

    public CustomScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        onBatchScanResults(java.util.Collections.singletonList(result));
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            if (!devices.contains(result.getDevice())) {
                devices.add(result.getDevice());
            }
        }
        callback.next(new ArrayList<>(devices));
    }

    @Override
    public void onScanFailed(int errorCode) {
        BluetoothLib.isScanning = false;
        callback.failed(errorCode);
    }
}
