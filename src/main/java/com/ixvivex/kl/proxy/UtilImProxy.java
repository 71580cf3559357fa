/*
 * Gives the IM SDK short and long toasts through ToastManager, plus a fixed IM server host and
 * port.
 */
package com.ixvivex.kl.proxy;

import com.ixvivex.kuliaobase.toast.ToastManager;

import ixvivex.com.kimsdk.utils.UtilProxy;

public class UtilImProxy implements UtilProxy.Proxy {

    @Override
    public void shortToast(String msg) {
        ToastManager.getInstance().shortToast(msg);
    }

    @Override
    public void longToast(String msg) {
        ToastManager.getInstance().longToast(msg);
    }

    /**
     * Host and port are constants, so pointing the SDK at another server takes a code change here.
     */
    @Override
    public String getIMSrvIP() {
        return "api.service.example";
    }

    @Override
    public int getIMSrvPort() {
        return 9000;
    }

}
