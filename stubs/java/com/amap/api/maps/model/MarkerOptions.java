// Stand-in for the AMap 3D map SDK (not served): how a new marker looks.
package com.amap.api.maps.model;

public final class MarkerOptions {
    boolean draggable;
    float anchorU = 0.5f;
    float anchorV = 1f;
    LatLng position;

    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }

    public MarkerOptions anchor(float u, float v) { this.anchorU = u; this.anchorV = v; return this; }

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
}
