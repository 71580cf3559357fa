/*
 * Reports a connect attempt's result: success, or an error code and message.
 */
package com.allefen.kimsdk.kimconnect;

public interface KimConnectCallBack {
    void onSuccess();

    void onError(int code, String errMsg);
}
