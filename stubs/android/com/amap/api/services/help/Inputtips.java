// Stand-in for AMap search's Inputtips (AMap search cloud not available here): answers, on the main thread with
// code 1000, the places of the local list (com.amap.api.LocalPlaces) matching the keyword, in any city.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.LocalPlaces;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap, this never fails, so no error code ever reaches the listener.
     */
    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        for (LocalPlaces.Place p : LocalPlaces.search(query == null ? null : query.getKeyword())) {
            tips.add(new Tip(p.name, p.city + p.district, p.adcode, new LatLonPoint(p.latitude, p.longitude)));
        }
        mainHandler.post(() -> {
            InputtipsListener l = listener;
            if (l != null) l.onGetInputtips(tips, 1000);
        });
    }
}
