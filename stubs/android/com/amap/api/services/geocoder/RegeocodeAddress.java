// Stand-in for AMap search's RegeocodeAddress (AMap search SDK not available here).
package com.amap.api.services.geocoder;

import com.amap.api.LocalPlaces;

public class RegeocodeAddress {
    private final LocalPlaces.Place place;

    RegeocodeAddress(LocalPlaces.Place place) {
        this.place = place;
    }

    public String getCity() { return place.city; }
    public String getDistrict() { return place.district; }
    public String getTownship() { return place.township; }
    public String getAdCode() { return place.adcode; }
}
