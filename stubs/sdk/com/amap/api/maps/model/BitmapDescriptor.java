/*
 * Stand-in for the AMap map SDK's BitmapDescriptor (the map SDK is a native renderer, not available
 * here): the image a marker is drawn with.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
