/*
 * Callback pair marking when an operation starts and finishes.
 */
package com.ixvivex.kuliaobase.data.http.livedata.callback;

public interface StateCallBack {
    void start();

    void finish();
}
