// Stand-in for AMap search's GeocodeSearch (AMap search cloud not available here): reverse geocoding answers,
// on the main thread with code 1000, the nearest place of the local list (com.amap.api.LocalPlaces).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.LocalPlaces;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap, this ignores the query's radius and coordinate type and never reports a failure
     * code.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        LocalPlaces.Place place = LocalPlaces.nearest(p.getLatitude(), p.getLongitude());
        RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(place));
        mainHandler.post(() -> {
            OnGeocodeSearchListener l = listener;
            if (l != null) l.onRegeocodeSearched(result, 1000);
        });
    }
}
