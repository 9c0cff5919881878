/*
 * Stand-in for the AMap location SDK's AMapLocationClient (the SDK's location service is a device,
 * not available here): hands on to the platform's LocationManager. startLocation asks the GPS and
 * network providers for updates at the option's interval (with the cache enabled, the newest last
 * known fix is reported first) and reports each fix to the listener on the main thread as an
 * AMapLocation with error code 0 and the address the platform's Geocoder gives, where it answers.
 * Without location permission it reports one fix with error code 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final int NO_PERMISSION = 12;

    private final LocationManager manager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(app);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        try {
            Location newest = null;
            for (String provider : PROVIDERS) {
                if (!manager.getAllProviders().contains(provider)) continue;
                manager.requestLocationUpdates(provider, option.getInterval(), 0, platformListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
            }
            if (newest != null && option.isLocationCacheEnable()) post(new AMapLocation(newest));
        } catch (SecurityException e) {
            stopLocation();
            post(new AMapLocation(LocationManager.GPS_PROVIDER, NO_PERMISSION));
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        try {
            manager.removeUpdates(platformListener);
        } catch (SecurityException ignored) {
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void post(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(location);
            }
        });
    }

    private void report(AMapLocation location) {
        if (location.getErrorCode() == 0) {
            if (!started) return;
            if (option.isOnceLocation()) stopLocation();
            geocode(location);
        }
        if (listener != null) listener.onLocationChanged(location);
    }

    private void geocode(AMapLocation location) {
        if (!Geocoder.isPresent()) return;
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            location.setAddress(a.getLocality(), a.getSubLocality(), a.getThoroughfare());
        } catch (IOException | IllegalArgumentException ignored) {
        }
    }
}
