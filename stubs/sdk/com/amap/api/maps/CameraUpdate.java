/*
 * Stand-in for the AMap map SDK's CameraUpdate (the map SDK is a native renderer, not available
 * here): a camera move, applied by AMap.moveCamera/animateCamera to the camera it keeps.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    private static final double TILE = 256;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** the camera after this move, for a map view of the given size in pixels */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) return new CameraPosition(target, clamp(zoom), current.tilt, current.bearing);
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double midY = (mercatorY(sw.latitude) + mercatorY(ne.latitude)) / 2;
        LatLng center = new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(midY)) - Math.PI / 2),
                (sw.longitude + ne.longitude) / 2);
        // the zoom at which the box fills the view less the padding (Web Mercator, 256 px tiles)
        double xFraction = (ne.longitude - sw.longitude) / 360;
        double yFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
        double zx = log2(Math.max(1, width - 2 * padding) / (TILE * xFraction));
        double zy = log2(Math.max(1, height - 2 * padding) / (TILE * yFraction));
        return new CameraPosition(center, clamp((float) Math.min(zx, zy)), current.tilt, current.bearing);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
