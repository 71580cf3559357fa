/*
 * Carries a long traffic value through a broadcast with a package-specific action. send broadcasts
 * it, and a single private instance, registered with register, receives it and stores it through
 * KIMTrafficManager.saveTraffic.
 */
package com.ixvivex.kuliaobase.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixvivex.kuliaobase.network.KIMTrafficManager;

/**
 * 传递流量的广播接收者
 */
public class TrafficReceiver extends BroadcastReceiver {

    private static final String ACTION = "com.ixvivex.kuliaobase.network.receiver.TrafficReceiver";

    //发送广播
    public static void send(Context context, long data) {
        //Intent和Action
        Intent intent = new Intent();
        intent.setAction(ACTION);
        // The key "data" must match the one read in onReceive.
        intent.putExtra("data", data);//传递数据
        context.sendBroadcast(intent);//发送广播
    }

    //注册广播接收者
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // The holder instance is the only one, so unregister removes exactly the receiver
        // registered here; Android throws IllegalArgumentException if it was not registered.
        context.registerReceiver(SingleBuilder.RECEIVER, filter);
    }

    //取消注册的广播接收者
    public static void unregister(Context context) {
        context.unregisterReceiver(SingleBuilder.RECEIVER);
    }

    private static final class SingleBuilder {
        private static final TrafficReceiver RECEIVER = new TrafficReceiver();
    }

    private TrafficReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }
        if (!intent.getAction().equals(ACTION)) {
            return;
        }
        //取出数据进行解析
        long data = intent.getLongExtra("data", 0);
        Log.d(TrafficReceiver.class.getSimpleName(), "其他进程发送过来数据：" + data);

        //进行保存数据
        KIMTrafficManager.getInstance().saveTraffic(data);
    }
}
