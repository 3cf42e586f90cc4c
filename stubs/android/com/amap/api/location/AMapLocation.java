// Stand-in for AMap's AMapLocation (AMap location SDK not available here): a fix taken from the local place list.
package com.amap.api.location;

import com.amap.api.LocalPlaces;

/**
 * Unlike AMap's AMapLocation, which extends android.location.Location, this class extends nothing,
 * and with no place its coordinates read 0.
 */
public class AMapLocation {
    private final LocalPlaces.Place place;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(LocalPlaces.Place place, int errorCode, String errorInfo) {
        this.place = place;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public double getLatitude() { return place == null ? 0 : place.latitude; }
    public double getLongitude() { return place == null ? 0 : place.longitude; }

    public String toStr() {
        if (place == null) return "errorCode=" + errorCode + "#errorInfo=" + errorInfo;
        return "latitude=" + place.latitude + "#longitude=" + place.longitude + "#city=" + place.city
                + "#district=" + place.district + "#adCode=" + place.adcode + "#poiName=" + place.name
                + "#errorCode=" + errorCode;
    }
}
