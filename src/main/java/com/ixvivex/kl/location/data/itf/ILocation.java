/*
 * Declares a location service: initialize with a Context, start updates reported to an
 * ILocationListener under ILocationOptions, remove a listener or stop, read the last, current or
 * manual result, and set or clear a city with its code.
 */
package com.ixvivex.kl.location.data.itf;

import android.content.Context;

public interface ILocation {

    void init(Context context);

    void startLocation(Context context,
                       ILocationOptions options,
                       ILocationListener locationListener);

    void removeLocationListener(ILocationListener locationListener);

    void stopLocation();

    ILocationResult getLastLocationResult();

    ILocationResult getCurrentLocationResult();

    ILocationResult getManualLocationResult();

    void setLocationCity(String city, int cityCode);

    void clearLocationCity();
}
