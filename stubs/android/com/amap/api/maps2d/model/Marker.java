// Stand-in for AMap 2D map's Marker (AMap map SDK not available here): no drawing.
package com.amap.api.maps2d.model;

public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public void remove() { removed = true; }
}
