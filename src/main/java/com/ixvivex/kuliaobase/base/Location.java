/*
 * Holds one static Proxy that other code registers to open a map screen for an activity; the
 * screen reports the chosen place through AddressCallback.
 */
package com.ixvivex.kuliaobase.base;

import android.support.v4.app.FragmentActivity;

public class Location {

    public interface AddressCallback {
        /**
         * The address, then province, city and area, followed by latitude and longitude.
         */
        void next(String address, String province, String city, String area, double latitude, double longitude);
    }

    /**
     * This stays null until setLocationProxy is called, and getLocationProxy returns null until
     * then.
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
