/*
 * Declares the connect step that KimConnectInside implements.
 */
package com.allefen.kimsdk.kimconnect;

/**
 * 连接方法
 */
public abstract class KimConnectMethod {
    abstract void webSocketConnect(String localId, KimConnectCallBack iKimConnectCallBack);
}
