// Stand-in for AMap 2D map's AMap controller (AMap map SDK not available here): nothing is drawn; moving the
// camera reports onCameraChange then onCameraChangeFinish (then the callback's onFinish) on the main thread.
package com.amap.api.maps2d;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public final class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCameraChangeListener cameraListener;
    private CameraPosition cameraPosition;

    AMap() {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        final CameraPosition target = update.position;
        mainHandler.post(() -> {
            cameraPosition = target;
            OnCameraChangeListener l = cameraListener;
            if (l != null) {
                l.onCameraChange(target);
                l.onCameraChangeFinish(target);
            }
            if (callback != null) callback.onFinish();
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
