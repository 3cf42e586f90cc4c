// Stand-in for AMap 2D map's MarkerOptions (AMap map SDK not available here).
package com.amap.api.maps2d.model;

/**
 * Stores the chained values but, unlike AMap's MarkerOptions, has no getters to read them back.
 */
public final class MarkerOptions {
    private BitmapDescriptor icon;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
}
