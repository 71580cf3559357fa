// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): the address of a point and the places near it.
package com.baidu.mapapi.search.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent implements Parcelable {
        public String countryName;
        public int countryCode;
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
        public int adcode;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeStringArray(new String[]{countryName, province, city, district, street, streetNumber});
            out.writeInt(countryCode);
            out.writeInt(adcode);
        }

        public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
            @Override
            public AddressComponent createFromParcel(Parcel in) {
                AddressComponent a = new AddressComponent();
                String[] s = in.createStringArray();
                a.countryName = s[0];
                a.province = s[1];
                a.city = s[2];
                a.district = s[3];
                a.street = s[4];
                a.streetNumber = s[5];
                a.countryCode = in.readInt();
                a.adcode = in.readInt();
                return a;
            }

            @Override
            public AddressComponent[] newArray(int size) {
                return new AddressComponent[size];
            }
        };
    }

    LatLng location;
    String address;
    AddressComponent detail;
    List<PoiInfo> pois;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }

    public List<PoiInfo> getPoiList() {
        return pois;
    }
}
