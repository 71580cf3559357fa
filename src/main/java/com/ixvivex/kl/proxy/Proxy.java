/*
 * Installs the app's implementations into the static proxy slots of the base module, the IM UI and
 * the IM SDK, creating a new instance for each slot. init should run before those modules use
 * their proxies.
 */
package com.ixvivex.kl.proxy;

import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kimui.util.ImFileProxy;
import com.ixvivex.kimui.util.UserUtil;
import com.ixvivex.kuliaobase.base.Account;
import com.ixvivex.kuliaobase.base.Chat;
import com.ixvivex.kuliaobase.base.Common;
import com.ixvivex.kuliaobase.base.Location;

import ixvivex.com.kimsdk.utils.FilePathProxy;
import ixvivex.com.kimsdk.utils.ImsdkHttpProxy;
import ixvivex.com.kimsdk.utils.UserInfoProxy;
import ixvivex.com.kimsdk.utils.UtilProxy;

public final class Proxy {
    public static void init() {
        Account.setAccountProxy(new AccountProxy());
        Location.setLocationProxy(new LocationProxy());
        Chat.setChatProxy(new ChatProxy());
        Common.setCommonProxy(new CommonProxy());

        //KIM
        UserUtil.setUtilsProxy(new UserUtilProxy());
        ImsdkHttpProxy.setImsdkHttpProxy(new ImsdkProxy());
        UserInfoProxy.setUserInfoProxy(new UserInfoImProxy());
        UtilProxy.setUtilsProxy(new UtilImProxy());
        ImuiImage.setImuiImageProxy(new ImuiImageProxy());
        FilePathProxy.setFilePathProxy(new ImFileProxy());
    }

}
