package com.ixvivex.kuliaobase.bluetooth.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;

import java.util.List;
import java.util.UUID;

/**
 * GATT 连接回调：连上后发现服务，openRead 打开服务里可通知特征的通知
 */
public abstract class BluetoothDeviceConnectCallback {

    /** 连接成功后开始发现服务 */
    public void connected(BluetoothGatt gatt) {
        gatt.discoverServices();
    }

    /** 连接断开：释放 GATT */
    public void disconnect(BluetoothGatt gatt) {
        gatt.close();
    }

    public abstract void servicesDiscovered(BluetoothGatt gatt, List<BluetoothGattService> services);

    public abstract void readValue(BluetoothDevice device, byte[] value);

    public abstract String getUUId();

    public abstract BluetoothGattService getService(BluetoothGatt gatt);

    /** 打开 getService 中第一个可通知特征的通知（写 CCC 描述符） */
    public void openRead(BluetoothGatt gatt) {
        BluetoothGattService service = getService(gatt);
        if (service == null) {
            return;
        }
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                continue;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(BluetoothLib.UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            return;
        }
    }
}
