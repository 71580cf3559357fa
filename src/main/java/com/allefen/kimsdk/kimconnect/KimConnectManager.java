/*
 * Exposes the connect logic through one lazily created shared instance; getwebSocketConnect only
 * forwards its arguments to webSocketConnect.
 */
package com.allefen.kimsdk.kimconnect;

/**
 * 管理类
 */
public class KimConnectManager extends KimConnectInside {

    //单例封装
    private static KimConnectManager instance;

    public static KimConnectManager getInstance() {
        if (instance == null) {
            instance = new KimConnectManager();
        }
        return instance;
    }

    /**
     * token获取调用
     */
    public void getwebSocketConnect(String localId, KimConnectCallBack iKimConnectCallBack) {
        webSocketConnect(localId, iKimConnectCallBack);
    }

}
