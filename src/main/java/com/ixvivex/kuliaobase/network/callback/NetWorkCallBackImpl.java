/*
 * Singleton ConnectivityManager.NetworkCallback that turns network availability and loss into
 * NetWorkType values for one shared static NetWorkCallback. Each event re-reads the active network
 * through KIMNetWorkManager on the UI side. It reports only when the result differs from
 * lastState, so repeated events for the same network type stay silent. setCallback must be called
 * before events arrive, because state is invoked on sCallback directly.
 */
package com.ixvivex.kuliaobase.network.callback;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixvivex.kuliaobase.network.KIMNetWorkManager;
import com.ixvivex.kuliaobase.network.bean.NetWorkType;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

/**
 * Android版本是5.0及其以上时，可以使用这个监听器来检测网络变化
 * 等同于广播接收器，但是这个更灵活
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetWorkCallBackImpl extends ConnectivityManager.NetworkCallback {

    private static final int NETWORK_NONE = -1; //没有网络
    private static final int NETWORK_WIFI = 0; //WIFI
    private static final int NETWORK_MOBILE = 1; //流量
    /**
     * Starts at -2, which matches none of the three constants, so the first check always reports;
     * for example, the first WiFi availability moves it to 0 and sends WIFI.
     */
    private int lastState = -2;
    /**
     * Static, so it is shared by the singleton and replaced by every setCallback call.
     */
    private static NetWorkCallback sCallback;

    /**
     * Holder class: the JVM creates CALL_BACK once, on the first getInstance call.
     */
    private static final class Builder {
        private static final NetWorkCallBackImpl CALL_BACK = new NetWorkCallBackImpl();
    }

    public static NetWorkCallBackImpl getInstance() {
        return Builder.CALL_BACK;
    }

    public static void setCallback(NetWorkCallback callback) {
        sCallback = callback;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // onAvailable only reports WIFI or MOBILE; an inactive network produces nothing here, and
        // NONE is reported only from onLost.
        KIMNetWorkManager.getInstance().runOnUI(new ThreadUtils.UICallBack() {
            @Override
            public void next() {
                boolean isActive = KIMNetWorkManager.getInstance().isActive();
                if (isActive) {
                    //判断处于网络
                    boolean isWifi = KIMNetWorkManager.getInstance().isWifi();
                    if (isWifi) {
                        //wifi
                        if (lastState != NETWORK_WIFI) {
                            lastState = NETWORK_WIFI;
                            //回调给外界
                            sCallback.state(NetWorkType.WIFI);
                        }
                    } else {
                        //流量
                        if (lastState != NETWORK_MOBILE) {
                            lastState = NETWORK_MOBILE;
                            //回调给外界
                            sCallback.state(NetWorkType.MOBILE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);

        // Re-checks 500 ms after the loss, so if WiFi drops while mobile data is still up the
        // report is MOBILE, not NONE.
        ThreadUtils.runOnUIDelayed(new ThreadUtils.UICallBack() {
            @Override
            public void next() {
                boolean isActive = KIMNetWorkManager.getInstance().isActive();
                if (isActive) {
                    //判断处于网络
                    boolean isWifi = KIMNetWorkManager.getInstance().isWifi();
                    if (isWifi) {
                        //wifi
                        if (lastState != NETWORK_WIFI) {
                            //回调给外界
                            sCallback.state(NetWorkType.WIFI);

                            lastState = NETWORK_WIFI;
                        }
                    } else {
                        //流量
                        if (lastState != NETWORK_MOBILE) {
                            //回调给外界
                            sCallback.state(NetWorkType.MOBILE);

                            lastState = NETWORK_MOBILE;
                        }
                    }
                } else {
                    //判断没网络
                    if (lastState != NETWORK_NONE) {
                        //回调给外界
                        sCallback.state(NetWorkType.NONE);

                        lastState = NETWORK_NONE;
                    }
                }
            }
        }, 500);

    }
}
