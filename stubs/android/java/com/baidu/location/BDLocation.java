// Stand-in for the Baidu location SDK (com.baidu.location): a position with its address. The address is the
// nearest place of the search stand-in's local list (com.baidu.mapapi.search.core.Places) within
// 50 km, else empty.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String addrStr;

    BDLocation() {
    }

    BDLocation(Location l) {
        locType = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? TypeGpsLocation
                : LocationManager.NETWORK_PROVIDER.equals(l.getProvider()) ? TypeNetWorkLocation : TypeOffLineLocation;
        latitude = l.getLatitude();
        longitude = l.getLongitude();
        radius = l.getAccuracy();
        direction = l.getBearing();
        List<PoiInfo> near = Places.near(new LatLng(latitude, longitude));
        if (!near.isEmpty()) {
            PoiInfo p = near.get(0);
            country = "中国";
            province = p.province;
            city = p.city;
            district = p.district;
            street = "";
            addrStr = p.address;
        }
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getFloor() {
        return null;
    }
}
