/*
 * Stand-in for the AMap trace SDK's TraceListener (trace correction is done by AMap's server, not
 * available here): the results of a trace query.
 */
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
    void onRequestFailed(int lineID, String errorInfo);

    void onTraceProcessing(int lineID, int index, List<LatLng> segments);

    /** distance in metres, waitingTime in seconds */
    void onFinished(int lineID, List<LatLng> points, int distance, int waitingTime);
}
