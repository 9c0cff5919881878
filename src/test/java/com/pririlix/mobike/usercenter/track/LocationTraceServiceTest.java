/*
 * Starts LocationTraceService for ride id R-traced, passed under the extra key t_r_a. It feeds the
 * service two location fixes 15 seconds of main-looper time apart, then checks that TraceDataBase
 * holds both in order and that the current user's latitude and longitude follow the latest fix.
 */
package com.pririlix.mobike.usercenter.track;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.trace.TraceLocation;
import com.pririlix.mobike.RideTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationTraceServiceTest extends RideTest {

    @Test
    public void fixesFifteenSecondsApartGoIntoTheRidesTrace() throws Exception {
        login("13720001901");
        enableLocation();
        Robolectric.buildService(LocationTraceService.class,
                new Intent(app, LocationTraceService.class).putExtra("t_r_a", "R-traced")).create().startCommand(0, 1);
        final TraceDataBase trace = new TraceDataBase(app);
        fix(39.9087, 116.3975);
        waitFor(() -> trace.queryList("R-traced").size() == 1);
        // Advances the main looper's clock by 15 seconds between the two fixes, which is the
        // spacing the test name gives for a fix to be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        fix(39.9095, 116.3990);
        waitFor(() -> trace.queryList("R-traced").size() == 2);

        List<TraceLocation> points = trace.queryList("R-traced");
        assertEquals(39.9087, points.get(0).getLatitude(), 1e-9);
        assertEquals(116.3990, points.get(1).getLongitude(), 1e-9);
        // The coordinates are kept as strings, and 116.3990 is expected back without its trailing
        // zero.
        assertEquals("39.9095", app.getCurrentUser().getLatitude());
        assertEquals("116.399", app.getCurrentUser().getLongitude());
    }
}
