// Stand-in for the Baidu map SDK (com.baidu.mapapi): a point in degrees.
package com.baidu.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Distance to other in metres. */
    public double distanceTo(LatLng other) {
        double k = Math.PI / 180;
        double x = (other.longitude - longitude) * k * Math.cos((latitude + other.latitude) / 2 * k);
        double y = (other.latitude - latitude) * k;
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            return new LatLng(in.readDouble(), in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
