// Stand-in data for the AMap stand-ins (AMap location/map/search cloud not available here): a small local
// place list used for the current location, input tips and reverse geocoding.
// The current place is chosen by the system property "cynoro.location" (a place name or city; default: the first).
package com.amap.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LocalPlaces {
    public static final String LOCATION_PROPERTY = "cynoro.location";

    public static final class Place {
        public final String name;
        public final String city;
        public final String district;
        public final String township;
        public final String adcode;
        public final double latitude;
        public final double longitude;

        Place(String name, String city, String district, String township, String adcode, double latitude, double longitude) {
            this.name = name;
            this.city = city;
            this.district = district;
            this.township = township;
            this.adcode = adcode;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("天安门", "北京市", "东城区", "东华门街道", "110101", 39.908722, 116.397499),
            new Place("外滩", "上海市", "黄浦区", "外滩街道", "310101", 31.240018, 121.490317),
            new Place("天河体育中心", "广州市", "天河区", "天河南街道", "440106", 23.137903, 113.326170),
            new Place("深圳湾公园", "深圳市", "南山区", "粤海街道", "440305", 22.514567, 113.948873),
            new Place("西湖", "杭州市", "西湖区", "北山街道", "330106", 30.259244, 120.148800),
            new Place("春熙路", "成都市", "锦江区", "春熙路街道", "510104", 30.657467, 104.080990)));

    private LocalPlaces() {
    }

    /** The place named by "cynoro.location"; the first place when unset; null when set to an unknown name. */
    public static Place current() {
        String wanted = System.getProperty(LOCATION_PROPERTY);
        if (wanted == null || wanted.trim().isEmpty()) return PLACES.get(0);
        String w = wanted.trim();
        for (Place p : PLACES) {
            if (p.name.equals(w) || p.city.equals(w) || p.city.equals(w + "市")) return p;
        }
        return null;
    }

    /** Places whose name, city, district or township contains the keyword. */
    public static List<Place> search(String keyword) {
        List<Place> out = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) return out;
        String k = keyword.trim();
        for (Place p : PLACES) {
            if (p.name.contains(k) || p.city.contains(k) || p.district.contains(k) || p.township.contains(k)) out.add(p);
        }
        return out;
    }

    public static Place nearest(double latitude, double longitude) {
        Place best = PLACES.get(0);
        double bestD = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double dLat = p.latitude - latitude;
            double dLng = (p.longitude - longitude) * Math.cos(Math.toRadians(latitude));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }
}
