/*
 * Gives the IM SDK the signed-in account's id, number and token from UserDataManager, the device
 * id from AppUtils, and a fixed app type string.
 */
package com.ixvivex.kl.proxy;

import com.ixvivex.kl.data.UserDataManager;
import com.ixvivex.kuliaobase.utils.AppUtils;

import ixvivex.com.kimsdk.utils.UserInfoProxy;

public class UserInfoImProxy implements UserInfoProxy.Proxy {

    @Override
    public long getActId() {
        return UserDataManager.getActId();
    }

    @Override
    public String getActNo() {
        return UserDataManager.getActNo();
    }

    @Override
    public String getActToken() {
        return UserDataManager.getToken();
    }

    @Override
    public String getMyDeviceNo() {
        return AppUtils.compatDeviceId();
    }

    /**
     * A constant, so every client using this proxy reports the same app type.
     */
    @Override
    public String getAppType() {
        return "KIM";
    }

}
