// Stand-in for AMap search's input Tip (AMap search SDK not available here).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Holds only a name, district, adcode and point; AMap's Tip also carries a POI id and an address.
 */
public class Tip {
    private final String name;
    private final String district;
    private final String adcode;
    private final LatLonPoint point;

    public Tip(String name, String district, String adcode, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.adcode = adcode;
        this.point = point;
    }

    public String getName() { return name; }
    public String getDistrict() { return district; }
    public String getAdcode() { return adcode; }
    public LatLonPoint getPoint() { return point; }

    @Override
    public String toString() {
        return name + " " + district;
    }
}
