// Stand-in for the AMap 3D map SDK (not served): a marker on the map (no drawing; keeps its state).
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean removed;
    private boolean infoWindowShown;
    private int pixelX = -1;
    private int pixelY = -1;

    public Marker(MarkerOptions options) {
        this.position = options == null ? null : options.position;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    /** Pins the marker to a screen pixel of the map view. */
    public void setPositionByPixels(int x, int y) { this.pixelX = x; this.pixelY = y; }

    public void showInfoWindow() { infoWindowShown = true; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void remove() { removed = true; }
    public boolean isRemoved() { return removed; }
}
