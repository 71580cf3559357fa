package com.ixvivex.kuliaobase.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvivex.kuliaobase.bluetooth.BluetoothLib;
import com.ixvivex.kuliaobase.bluetooth.callback.BluetoothStateChangeListener;

import java.util.ArrayList;

/**
 * 监听蓝牙开关广播，转给 BluetoothLib 中登记的 BluetoothStateChangeListener
 */
public class BluetoothStateChangeReceiver extends BroadcastReceiver {

    private static BluetoothStateChangeReceiver sReceiver;
    /** the context it was registered with (unregistered from the same one) */
    private static Context sContext;

    public static synchronized void register(Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new BluetoothStateChangeReceiver();
        sContext = context.getApplicationContext();
        sContext.registerReceiver(sReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static synchronized void unRegister(Context context) {
        if (sReceiver == null) {
            return;
        }
        sContext.unregisterReceiver(sReceiver);
        sReceiver = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        for (BluetoothStateChangeListener listener : new ArrayList<>(BluetoothLib.getBluetoothStateChangeListenerList())) {
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    listener.turningOn();
                    break;
                case BluetoothAdapter.STATE_ON:
                    listener.turnOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    listener.turningOff();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    listener.turnOff();
                    break;
                default:
                    break;
            }
        }
    }
}
