// Stand-in for AMap's AMapLocationClient (AMap location SDK / GPS not available here): startLocation() reports
// one fix on the main thread from LocalPlaces.current() (system property "cynoro.location"); an unknown
// place name reports a failure (errorCode 12).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.LocalPlaces;

/**
 * Each startLocation() posts a single fix and ignores the option's interval and once setting,
 * whereas AMap's client keeps reporting at that interval unless once location is set.
 */
public class AMapLocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocationListener l = listener;
            if (l == null) return;
            LocalPlaces.Place place = LocalPlaces.current();
            l.onLocationChanged(place != null
                    ? new AMapLocation(place, 0, "success")
                    : new AMapLocation(null, 12, "no such place in the local list: " + System.getProperty(LocalPlaces.LOCATION_PROPERTY)));
        }
    };

    public AMapLocationClient(Context context) {
    }

    /**
     * Empty here, so the client works without the privacy consent calls that AMap's client needs
     * before it is created.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
