package com.allefen.kimsdk.kimconnect;

import media.kim.com.allefen.listener.DispatcherRegStateListener;
import media.kim.com.allefen.network.DispatcherManger;

/**
 * 私有方法实现类
 */
class KimConnectInside extends KimConnectMethod {

    public static final String TAG = KimConnectInside.class.getSimpleName();

    @Override
    void webSocketConnect(String token, KimConnectCallBack callBack) {

        DispatcherManger.startUdp();
        mKimConnectCallBack = callBack;

        // A new connect call replaces any pending callback. The earlier caller is then never
        // notified.
        dispatcherRegStateListener = new DispatcherRegStateListener() {

            /**
             * 注册回调
             * @param state true:成功
             */
            @Override
            public void regState(boolean state) {
                if (mKimConnectCallBack != null) {
                    if (!state) {
                        mKimConnectCallBack.onError(-1, "注册失败");
                    } else {
                        mKimConnectCallBack.onSuccess();
                    }
                    // Clearing the callback makes it fire at most once per connect. Later regState
                    // calls are ignored.
                    mKimConnectCallBack = null;
                }
            }
        };
        DispatcherManger.register(token, dispatcherRegStateListener);
    }

    private DispatcherRegStateListener dispatcherRegStateListener;
    private KimConnectCallBack mKimConnectCallBack;
}
