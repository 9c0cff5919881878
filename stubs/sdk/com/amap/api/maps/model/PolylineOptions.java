/*
 * Stand-in for the AMap map SDK's PolylineOptions (the map SDK is a native renderer, not available
 * here): the points a line is made with (the trace overlay draws with it).
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }
}
