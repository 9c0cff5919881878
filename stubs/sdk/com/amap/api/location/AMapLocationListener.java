/*
 * Stand-in for the AMap location SDK's AMapLocationListener (the SDK's location service is a
 * device, not available here): receives each fix on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
