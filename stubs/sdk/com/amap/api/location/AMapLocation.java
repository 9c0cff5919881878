/*
 * Stand-in for the AMap location SDK's AMapLocation (the SDK's location service is a device, not
 * available here): a platform fix with an error code (0 for a good fix) and the city, district and
 * street the platform's Geocoder gave for it, where it answered.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String city, district, street;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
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

    void setAddress(String city, String district, String street) {
        this.city = city;
        this.district = district;
        this.street = street;
    }
}
