/*
 * Tests the trip detail screen when it is opened with only a trip id in CM.ExtraString. Each test
 * puts a trip into server.store, builds the activity and waits for the screen to fill. The first
 * test checks the bike number, duration and cost texts, the start and end markers, a single
 * four-point polyline, and the share dialog's URL, which is built from the CM.JourneyShare
 * preference. The second test checks that a trip with no start point and no track locations still
 * shows its figures but draws no marker.
 */
package com.pririlix.mobike.usercenter.track;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.ShareContent;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JourneyDetailActTest extends AppTest {

    /**
     * Reads the current text of the TextView with this id. If the id names a different kind of
     * view, the cast fails.
     */
    private static String text(JourneyDetailAct activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTripAndDrawsItsTrace() throws Exception {
        String userId = login("13900004401").getUserId();
        // Stores the share base URL before the activity opens. The share assertion below expects
        // the trip id to be appended to it as a tripId query parameter.
        app.getSharedPreferences(CM.Prefer, 0).edit().putString(CM.JourneyShare, "http://share.example/trip").commit();
        synchronized (server) {
            Store.Trip t = new Store.Trip();
            t.tripId = "J4401";
            t.userId = userId;
            t.bikeNo = "200007";
            t.amount = 1.5;
            t.endTime = System.currentTimeMillis();
            // Starts 25 minutes before endTime, so the expected duration text begins with 25.
            t.startTime = t.endTime - 25 * 60000L;
            t.status = 1;
            // X holds the longitude and Y the latitude: the start marker is asserted at
            // LatLng(39.9087, 116.3975), with latitude first.
            t.startX = 116.3975;
            t.startY = 39.9087;
            // Each location is {longitude, latitude}. This one becomes trace point 1, between the
            // start point at index 0 and the end point at index 3.
            t.locations.add(new double[]{116.3990, 39.9100});
            t.locations.add(new double[]{116.4010, 39.9110});
            t.endX = 116.4030;
            t.endY = 39.9120;
            server.store.trips.put(t.tripId, t);
        }
        // as the ride summary opens it: the trip id alone
        Intent intent = new Intent(app, JourneyDetailAct.class).putExtra(CM.ExtraString, "J4401");
        JourneyDetailAct activity = Robolectric.buildActivity(JourneyDetailAct.class, intent).setup().get();
        final AMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both markers being present is the sign that the trip has been drawn, so the
                // texts are asserted only after this point.
                return map.getMapScreenMarkers().size() == 2;
            }
        });
        assertEquals("200 007", text(activity, R.id.bike_no));
        assertEquals("25分钟", text(activity, R.id.journey_duration));
        assertEquals("￥1.5", text(activity, R.id.cost_large));

        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(new LatLng(39.9087, 116.3975), markers.get(0).getPosition());
        assertEquals(new LatLng(39.9120, 116.4030), markers.get(1).getPosition());
        // Reads the polylines from AMap's private field "polylines" by reflection, so the test
        // depends on that field's name.
        Field lines = AMap.class.getDeclaredField("polylines");
        lines.setAccessible(true);
        List<?> polylines = (List<?>) lines.get(map);
        assertEquals(1, polylines.size());
        List<LatLng> trace = ((Polyline) polylines.get(0)).getPoints();
        // The four points are the start point, the two track locations and the end point, in that
        // order.
        assertEquals(4, trace.size());
        assertEquals(new LatLng(39.9100, 116.3990), trace.get(1));

        activity.findViewById(R.id.share).performClick();
        // Runs the pending fragment transactions so that a dialog fragment added by the click
        // appears in getFragments().
        activity.getSupportFragmentManager().executePendingTransactions();
        ShareDialog share = null;
        // If more than one ShareDialog is present, the last one wins. If there is none, share
        // stays null and the next line throws a NullPointerException.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareDialog) share = (ShareDialog) f;
        }
        assertTrue(share.getDialog().isShowing());
        assertEquals("http://share.example/trip?tripId=J4401",
                ((ShareContent) share.getArguments().getParcelable("share")).getUrl());
    }

    @Test
    public void aTripWithNeitherTrackNorStartPointShowsItsFiguresAndNoLine() throws Exception {
        String userId = login("13900004402").getUserId();
        synchronized (server) {
            Store.Trip t = new Store.Trip();
            t.tripId = "J4402";
            t.userId = userId;
            t.bikeNo = "200008";
            // Sets no startX/startY and adds no locations; only the end point is given.
            t.amount = 1;
            t.endTime = System.currentTimeMillis();
            t.startTime = t.endTime - 5 * 60000L;
            t.status = 1;
            t.endX = 116.4030;
            t.endY = 39.9120;
            server.store.trips.put(t.tripId, t);
        }
        Intent intent = new Intent(app, JourneyDetailAct.class).putExtra(CM.ExtraString, "J4402");
        final JourneyDetailAct activity = Robolectric.buildActivity(JourneyDetailAct.class, intent).setup().get();
        // The bike number appearing shows the trip has loaded, so the markers are counted only
        // after this.
        waitFor(() -> "200 008".equals(text(activity, R.id.bike_no)));
        assertEquals("5分钟", text(activity, R.id.journey_duration));
        assertEquals(0, ((MapView) activity.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().size());
    }
}
