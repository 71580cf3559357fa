// Stand-in for the Baidu location SDK (com.baidu.location): positions from Android's LocationManager (GPS when
// the option asks for it, and network), the last known one first, then updates.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new BDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        if (option.openGps) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        list.add(LocationManager.NETWORK_PROVIDER);
        return list;
    }

    public BDLocation getLastKnownLocation() {
        Location best = null;
        try {
            for (String p : providers()) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (RuntimeException e) {
            // no permission or provider: no position
        }
        return best == null ? new BDLocation() : new BDLocation(best);
    }

    public void start() {
        started = true;
        BDLocation last = getLastKnownLocation();
        if (last.getLocType() != BDLocation.TypeCriteriaException) {
            main.post(() -> deliver(last));
            if (option.scanSpan < 1000) {
                return;
            }
        }
        boolean requested = false;
        for (String p : providers()) {
            try {
                if (manager.isProviderEnabled(p)) {
                    manager.requestLocationUpdates(p, Math.max(option.scanSpan, 1000), 0, updates, Looper.getMainLooper());
                    requested = true;
                }
            } catch (RuntimeException e) {
                // no permission or provider
            }
        }
        if (!requested && last.getLocType() == BDLocation.TypeCriteriaException) {
            main.post(() -> deliver(last));
        }
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        if (option.scanSpan < 1000) {
            stop();
        }
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }
}
