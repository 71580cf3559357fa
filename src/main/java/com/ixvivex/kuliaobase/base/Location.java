package com.ixvivex.kuliaobase.base;

import android.support.v4.app.FragmentActivity;

public class Location {

    public interface AddressCallback {
        /**
         * Region names run from parent to child, followed by longitude and latitude.
         */
        void next(String parentRegionName, String regionName, String childRegionName, String childRegionDetailName, double longtitude, double latitude);
    }

    /**
     * Stays null until setLocationProxy is called, and the getter returns null until then.
     */
    private static Proxy sLocationProxy;

    public static Proxy getLocationProxy() {
        return sLocationProxy;
    }

    public static void setLocationProxy(Proxy locationProxy) {
        sLocationProxy = locationProxy;
    }

    public interface Proxy {
        void toMapActivity(FragmentActivity activity, int flag, AddressCallback callback);
    }
}
