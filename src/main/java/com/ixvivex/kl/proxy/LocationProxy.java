/*
 * Opens the POI picker through LocationManager with the given request code, and passes each picked
 * result to callback.next through a method reference.
 */
package com.ixvivex.kl.proxy;

import android.support.v4.app.FragmentActivity;

import com.ixvivex.kl.test.location.LocationManager;
import com.ixvivex.kuliaobase.base.Location;

public class LocationProxy implements Location.Proxy {
    @Override
    public void toMapActivity(FragmentActivity activity,int code, Location.AddressCallback callback) {
        LocationManager.getInstance().getPoiInfo(activity, code, callback::next);
    }
}
