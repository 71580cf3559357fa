/*
 * Watches device connectivity and fans each reported state out to registered listeners. init
 * registers one static callback with the system: a NetworkCallback through NetWorkCallBackImpl on
 * Lollipop and later, or a CONNECTIVITY_ACTION broadcast receiver before that. It then initializes
 * traffic accounting and the annotation-based dispatcher, which subscribes itself as a listener.
 * The singleton instance comes lazily from a holder class; it provides listener registration,
 * connection queries and teardown, all reading the static state set up by init.
 */
package com.ixvivex.kuliaobase.network;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvivex.kuliaobase.network.bean.NetWorkType;
import com.ixvivex.kuliaobase.network.callback.NetWorkCallBackImpl;
import com.ixvivex.kuliaobase.network.callback.NetWorkCallback;
import com.ixvivex.kuliaobase.network.receiver.NetWorkReceiver;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KIMNetWorkManager {
    private KIMNetWorkManager() {
    }


    private static Application sContext;

    private static ConnectivityManager manager;

    private static NetWorkReceiver netWorkReceiver;

    /**
     * Copies the listener list under its lock and notifies from the copy. Listeners can therefore
     * register or unregister during a notification without changing the list being iterated, and
     * they run without the lock held.
     */
    private static NetWorkCallback netWorkCallback = type -> {
        Log.d("KIMNetWorkManager", "当前网络状态：" + type.name());
        List<NetWorkCallback> snapshot;
        synchronized (KIMNetWorkManager.netWorkCallbackList) {
            snapshot = new ArrayList<>(KIMNetWorkManager.netWorkCallbackList);
        }
        for (NetWorkCallback callback : snapshot) {
            callback.state(type);
        }
    };

    private final static List<NetWorkCallback> netWorkCallbackList = new ArrayList<>();

    /**
     * Bound to the main looper, so runnables posted by runOnUI run on the UI thread.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());

    public static KIMNetWorkManager getInstance() {
        return KIMNetWorkManager.Builder.MANAGER;
    }

    /**
     * Only the first call takes effect. KIMTrafficManager.init must run before
     * KIMTrafficManager.getInstance is first used, since that instance reads its context when
     * created.
     */
    public static void init(Application application) {
        if (sContext != null) {
            return;
        }
        sContext = application;
        initNetWork();
        KIMTrafficManager.init(sContext);
        NetWorkStateDispatcher.init(sContext);
    }

    private static void initNetWork() {
        manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback is handed over before the null check, so it is set even when no
            // ConnectivityManager is available.
            NetWorkCallBackImpl.setCallback(netWorkCallback);
            if (manager == null) {
                return;
            }
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), NetWorkCallBackImpl.getInstance());
        } else {
            // The receiver is created once and reused on later registrations.
            if (netWorkReceiver == null) {
                netWorkReceiver = new NetWorkReceiver(netWorkCallback);
            }
            sContext.registerReceiver(netWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * On API 23 and up, only an active network with cellular or Wi-Fi transport counts, so an
     * Ethernet-only connection returns false; older versions use the active network's connected
     * flag.
     */
    public boolean isActive() {
        if (manager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = manager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
            if (capabilities == null) {
                return false;
            }
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            return networkInfo.isConnected();
        }
    }


    public boolean isWifi() {
        if (manager == null) {
            return false;
        }
        // Returns false unless an active connected network exists, then checks that network's
        // transport or legacy type for Wi-Fi.
        if (!isActive()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            return manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        }
    }


    /**
     * Duplicates, as judged by the list's contains, are ignored, so a listener is notified once
     * per change.
     */
    public void registerNetWorkCallback(NetWorkCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (netWorkCallbackList) {
            if (netWorkCallbackList.contains(callback)) {
                return;
            }
            netWorkCallbackList.add(callback);
        }
    }


    /**
     * Removes every entry identical to the given callback; unknown or null callbacks are ignored.
     */
    public void unRegisterNetWorkCallback(NetWorkCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (netWorkCallbackList) {
            if (netWorkCallbackList.isEmpty()) {
                return;
            }
            if (netWorkCallbackList.contains(callback)) {
                Iterator<NetWorkCallback> iterator = netWorkCallbackList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == callback) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Unregisters from the system and drops all listeners, including the one added by
     * NetWorkStateDispatcher.
     */
    public void destroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (manager == null) {
                return;
            }
            manager.unregisterNetworkCallback(NetWorkCallBackImpl.getInstance());
        } else {
            sContext.unregisterReceiver(netWorkReceiver);
        }
        synchronized (netWorkCallbackList) {
            netWorkCallbackList.clear();
        }
    }

    /**
     * Holder class: MANAGER is created on the first getInstance call.
     */
    private static final class Builder {
        private final static KIMNetWorkManager MANAGER = new KIMNetWorkManager();
    }


    /**
     * Always posts, so the callback runs on a later loop pass even when called from the main
     * thread.
     */
    public void runOnUI(ThreadUtils.UICallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.next();
            }
        });

    }

    private void checkInit(){
        if(sContext == null){
            throw new RuntimeException("请先初始化 KIMNetWorkManager ");
        }
    }
}
