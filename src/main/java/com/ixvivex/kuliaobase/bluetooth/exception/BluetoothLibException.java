package com.ixvivex.kuliaobase.bluetooth.exception;

/**
 * BluetoothLib 使用错误（未初始化、非主线程连接）
 */
public class BluetoothLibException extends Exception {
    public BluetoothLibException(String message) {
        super(message);
    }
}
