/*
 * Implements the connect step: each call starts UDP dispatching, then registers the local id with
 * the dispatcher and gets the outcome through a new listener. The listener passes only the first
 * registration state it receives to its caller's callback, as onSuccess or onError(-1, ...), then
 * drops that callback so later states are ignored. The field mKimConnectCallBack is shared between
 * calls and holds the callback of the latest connect.
 */
package com.allefen.kimsdk.kimconnect;

import media.kim.com.allefen.listener.DispatcherRegStateListener;
import media.kim.com.allefen.network.DispatcherManger;

/**
 * 私有方法实现类
 */
class KimConnectInside extends KimConnectMethod {

    public static final String TAG = KimConnectInside.class.getSimpleName();

    @Override
    void webSocketConnect(String localId, KimConnectCallBack callBack) {

        DispatcherManger.startUdp();
        mKimConnectCallBack = callBack;

        // A new connect call replaces the stored callback. Each listener keeps the callback of
        // its own connect call.
        final KimConnectCallBack connectCallBack = callBack;
        dispatcherRegStateListener = new DispatcherRegStateListener() {

            private KimConnectCallBack mCallBack = connectCallBack;

            /**
             * 注册回调
             * @param state true:成功
             */
            @Override
            public void regState(boolean state) {
                if (mCallBack != null) {
                    if (!state) {
                        mCallBack.onError(-1, "注册失败");
                    } else {
                        mCallBack.onSuccess();
                    }
                    mCallBack = null;
                    // Clears the shared field only when no later connect has replaced it, so a
                    // newer pending callback is kept.
                    if (mKimConnectCallBack != connectCallBack) {
                        return;
                    }
                    mKimConnectCallBack = null;
                }
            }
        };
        DispatcherManger.register(localId, dispatcherRegStateListener);
    }

    private DispatcherRegStateListener dispatcherRegStateListener;
    private KimConnectCallBack mKimConnectCallBack;
}
