/*
 * BroadcastReceiver for the system connectivity broadcast that converts each change into NONE,
 * WIFI or MOBILE and passes it to the NetWorkCallback given at construction. The state is read
 * from KIMNetWorkManager inside a task posted through runOnUI. lastState suppresses duplicates, so
 * the callback fires only when the type changes.
 */
package com.ixvivex.kuliaobase.network.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.network.bean.NetWorkType;
import com.ixvivex.kuliaobase.network.callback.NetWorkCallback;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

/**
 * 注册广播类型：
 * 动态注册的广播：用于监听网络发送改变
 * 系统的变化，没有提供接口的回调
 * 所以在库里面很有用
 */
public class NetWorkReceiver extends BroadcastReceiver {

    private static final int NETWORK_NONE = -1; //没有网络
    private static final int NETWORK_WIFI = 0; //WIFI
    private static final int NETWORK_MOBILE = 1; //流量
    /**
     * -2 matches no constant, so the first broadcast always reports; each receiver instance keeps
     * its own value.
     */
    private int lastState = -2;

    //回调的是主线程的（只要是UI线程）
    private NetWorkCallback netWorkCallback;

    public NetWorkReceiver(NetWorkCallback netWorkCallback) {
        this.netWorkCallback = netWorkCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, null actions and any action other than CONNECTIVITY_ACTION are ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }
        Log.d(NetWorkReceiver.class.getSimpleName(), "监听到了网络变化");


        // No state is taken from the intent; the current network is queried afresh, so several
        // broadcasts in a row while on WiFi produce one WIFI callback.
        KIMNetWorkManager.getInstance().runOnUI(new ThreadUtils.UICallBack() {
            @Override
            public void next() {
                //得到最新的网络状态
                //判断网络
                //注意：需要用到上下文，有网络权限
                //判断有没有网络
                boolean isActive = KIMNetWorkManager.getInstance().isActive();
                // Inactive is checked first; isWifi is only consulted when a network is active.
                if (!isActive) {
                    //没网络
                    if (lastState != NETWORK_NONE) {
                        lastState = NETWORK_NONE;

                        //执行回调状态，让所有的监听到达
                        netWorkCallback.state(NetWorkType.NONE);
                    }
                } else {
                    //有网络，判断是WiFi还是流量
                    boolean isWifi = KIMNetWorkManager.getInstance().isWifi();
                    if (isWifi) {
                        //WiFi
                        if (lastState != NETWORK_WIFI) {
                            lastState = NETWORK_WIFI;

                            //执行回调状态，让所有的监听到达
                            netWorkCallback.state(NetWorkType.WIFI);
                        }
                    } else {
                        //流量
                        if (lastState != NETWORK_MOBILE) {
                            lastState = NETWORK_MOBILE;

                            //执行回调状态，让所有的监听到达
                            netWorkCallback.state(NetWorkType.MOBILE);
                        }
                    }
                }
            }
        });
    }
}
