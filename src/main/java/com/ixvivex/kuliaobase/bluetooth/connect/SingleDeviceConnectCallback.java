package com.ixvivex.kuliaobase.bluetooth.connect;

import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;

/**
 * SingleDeviceConnectManager 的回调。stepCount 在任意线程调用，转到主线程的 stepCountOnMain。
 */
public abstract class SingleDeviceConnectCallback {

    /** 扫描不到已绑定的设备 */
    protected abstract void scanFailed();

    /** 扫描到二维码里的可绑定设备 */
    protected abstract void scanEnableDevice(String mac);

    protected abstract void scanEnableDeviceFailed();

    public abstract void connected(String mac);

    protected abstract void connectedFailed(String message);

    /** 每帧的实时步数与状态（电量），在主线程 */
    protected abstract void stepCountOnMain(int stepCount, byte status);

    /** 每 40 帧一批（400 字节），date 为该批第一帧的时间 yyyyMMddHHmmss */
    protected abstract void next(String date, byte[] data);

    void stepCount(final int stepCount, final byte status) {
        BluetoothLib.getHandler().post(() -> stepCountOnMain(stepCount, status));
    }
}
