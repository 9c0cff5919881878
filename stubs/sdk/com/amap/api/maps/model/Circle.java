/*
 * Stand-in for the AMap map SDK's Circle (the map SDK is a native renderer, not available here):
 * a circle the map keeps in memory.
 */
package com.amap.api.maps.model;

public final class Circle {
    private LatLng center;
    private final double radius;
    private final int fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
