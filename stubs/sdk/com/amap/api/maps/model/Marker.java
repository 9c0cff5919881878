/*
 * Stand-in for the AMap map SDK's Marker (the map SDK is a native renderer, not available here):
 * a marker the map keeps in memory; showInfoWindow() has the map show the window its
 * InfoWindowAdapter builds, remove() takes the marker off the map.
 */
package com.amap.api.maps.model;

public final class Marker {
    /** The map that holds the marker (com.amap.api.maps.AMap). */
    public interface Host {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private final BitmapDescriptor icon;
    private float anchorU = 0.5f, anchorV = 1f;
    private float rotateAngle;
    private String snippet;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void remove() {
        host.remove(this);
    }
}
