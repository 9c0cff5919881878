/*
 * Background service that stores the device's location into TraceDataBase while it runs. onCreate
 * starts an AMap location client that reports every 15 seconds. Each fix without an error becomes
 * a TrackRunner on a cached thread pool, which copies the coordinates onto the current user and
 * inserts latitude, longitude, time, speed, bearing and the trace ID as one row. The trace ID
 * comes from the TRACE extra of a start intent and is kept in a field that later fixes read.
 */
package com.pririlix.mobike.usercenter.track;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pririlix.mobike.App;
import com.pririlix.mobike.bean.User;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationTraceService extends Service {

    /**
     * Intent extra key under which callers pass the trace ID written with each stored point.
     */
    public static final String TRACE = "t_r_a";

    private ExecutorService mExecutor;
    private AMapLocationClient mClient;

    /**
     * Replaced only when an intent carries TRACE; a later start without the extra keeps the
     * previous value.
     */
    private String traceId = "";

    private AMapLocationListener mListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 marks a usable fix; null locations and fixes with other codes are
                // dropped.
                if (aMapLocation.getErrorCode() == 0) {
                    // Database writes run off the listener's thread, one task per fix.
                    mExecutor.execute(new TrackRunner(LocationTraceService.this,aMapLocation));
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is used by starting it: onBind returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newCachedThreadPool();

        mClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationCacheEnable(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(false);
        mLocationOption.setWifiScan(true);
        // Requests a fix every 15000 ms in high-accuracy mode, with Wi-Fi scanning on and without
        // putting GPS first.
        mLocationOption.setInterval(15000);
        mClient.setLocationOption(mLocationOption);

        mClient.setLocationListener(mListener);
        mClient.startLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (intent.hasExtra(TRACE))
                traceId = intent.getStringExtra(TRACE);
        }
        // START_REDELIVER_INTENT makes the system restart the service with its last intent if it
        // is killed, so the trace ID is set again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        mClient.stopLocation();
        mClient.onDestroy();
        // The client is stopped first so no new fixes arrive; shutdown() then lets queued inserts
        // finish but accepts no new tasks.
        mExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Static so it holds no implicit outer reference, yet it keeps the service in a field. It takes
     * traceId when the fix arrives, on the thread that sets it, not when it runs.
     */
    private static class TrackRunner implements Runnable {
        LocationTraceService context;
        AMapLocation location;
        String traceId;

        public TrackRunner(LocationTraceService context, AMapLocation location) {
            this.context = context;
            this.location = location;
            this.traceId = context.traceId;
        }

        @Override
        public void run() {

            // Updates the shared user object with the latest coordinates as strings, from a pool
            // thread.
            User user = App.getInstance(context).getCurrentUser();
            user.setLatitude(""+location.getLatitude());
            user.setLongitude(""+location.getLongitude());

            // Each fix creates its own TraceDataBase instance and inserts one row through it.
            TraceDataBase dataBase = new TraceDataBase(context);

            ContentValues cv = new ContentValues();
            cv.put(TraceDataBase.LATITUDE, location.getLatitude());
            cv.put(TraceDataBase.LONGITUDE, location.getLongitude());
            cv.put(TraceDataBase.TIME, location.getTime());
            cv.put(TraceDataBase.SPEED, location.getSpeed());
            cv.put(TraceDataBase.BEARING, location.getBearing());
            cv.put(TraceDataBase.TRACE_ID, traceId);
            dataBase.insert(cv);

        }
    }
}
