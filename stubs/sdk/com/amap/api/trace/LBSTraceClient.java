/*
 * Stand-in for the AMap trace SDK's LBSTraceClient (trace correction is done by AMap's server, not
 * available here): returns the points it was given, uncorrected, on the main thread: one processing
 * segment with all of them, then the finish with their length in metres and the waiting time (the
 * seconds spent between consecutive points at the same place). Fewer than two points fail.
 */
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {
    private static LBSTraceClient instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LBSTraceClient() {
    }

    public static synchronized LBSTraceClient getInstance(Context context) {
        if (instance == null) instance = new LBSTraceClient();
        return instance;
    }

    /** coordType 1 is AMap's own coordinates, the only kind the app sends */
    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordType, final TraceListener listener) {
        final List<LatLng> points = new ArrayList<>();
        double distance = 0;
        long waiting = 0;
        for (int i = 0; i < locations.size(); i++) {
            TraceLocation l = locations.get(i);
            points.add(new LatLng(l.getLatitude(), l.getLongitude()));
            if (i == 0) continue;
            float step = AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
            distance += step;
            if (step == 0) waiting += Math.max(0, l.getTime() - locations.get(i - 1).getTime());
        }
        final int meters = (int) Math.round(distance), seconds = (int) (waiting / 1000);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (points.size() < 2) {
                    listener.onRequestFailed(lineID, "轨迹点不足");
                    return;
                }
                listener.onTraceProcessing(lineID, 0, points);
                listener.onFinished(lineID, points, meters, seconds);
            }
        });
    }
}
