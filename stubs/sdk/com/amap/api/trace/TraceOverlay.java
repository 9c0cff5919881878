/*
 * Stand-in for the AMap trace SDK's TraceOverlay (the map SDK is a native renderer, not available
 * here): a line on the map, kept by the map as a Polyline; zoopToSpan moves the camera to fit it.
 * Status 1 is processing, 2 finished, 3 failed.
 */
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay {
    private final AMap map;
    private final List<LatLng> points = new ArrayList<>();
    private Polyline line;
    private int traceStatus, distance, waitTime;

    public TraceOverlay(AMap map) {
        this.map = map;
    }

    public void add(List<LatLng> segment) {
        if (segment == null || segment.isEmpty()) return;
        points.addAll(segment);
        if (line == null) line = map.addPolyline(new PolylineOptions().addAll(points));
        else line.setPoints(points);
    }

    public void zoopToSpan() {
        if (points.isEmpty()) return;
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (LatLng p : points) b.include(p);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 0));
    }

    public void setTraceStatus(int status) {
        traceStatus = status;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
