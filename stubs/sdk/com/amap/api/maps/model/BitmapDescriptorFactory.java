/*
 * Stand-in for the AMap map SDK's BitmapDescriptorFactory (the map SDK is a native renderer, not
 * available here): decodes a drawable of the app by its id with BitmapFactory. The context it
 * decodes with is the application's, handed in by the first MapView made (as the SDK keeps one).
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private static Context context;

    private BitmapDescriptorFactory() {
    }

    /** called by com.amap.api.maps.MapView when it is made */
    public static void setContext(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static BitmapDescriptor fromResource(int resId) {
        if (context == null) throw new IllegalStateException("no MapView was made yet");
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
