/*
 * Checks the bike markers that the home map draws around the first location fix. One free bike is
 * placed at the fix, the fix arrives while home is paused, and home is then resumed. After that,
 * marker 0 is the user and every other marker must be a bike from the backend store, including the
 * one at the fix. The user's info window then reports how many bike markers there are.
 */
package com.pririlix.mobike.home;

import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapFragmentTest extends RideTest {

    @Test
    public void bikesAroundTheFixAndTheirCount() throws Exception {
        login("13720000901");
        enableLocation();
        Store.Bike here = freeBike("1");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        home.pause();   // the first fix comes while home is paused
        // location_y is passed as latitude and location_x as longitude, matching the LatLngs built
        // from the store below.
        fix(here.location_y, here.location_x);
        shadowOf(Looper.getMainLooper()).idle();
        home.resume();

        final AMap map = ((MapView) main.findViewById(R.id.map_view)).getMap();
        waitFor(() -> map.getMapScreenMarkers().size() > 1);
        List<Marker> markers = map.getMapScreenMarkers();
        List<LatLng> bikes = new ArrayList<>(), shown = new ArrayList<>();
        synchronized (server) {
            for (Store.Bike b : server.store.bikes.values()) bikes.add(new LatLng(b.location_y, b.location_x));
        }
        // Marker 0 is the user's own, so only the markers after it are compared with the store's
        // bikes.
        for (Marker bike : markers.subList(1, markers.size())) shown.add(bike.getPosition());
        assertTrue(bikes.containsAll(shown));
        assertTrue(shown.contains(new LatLng(here.location_y, here.location_x)));

        Marker me = markers.get(0);
        me.showInfoWindow();    // the first window after a query says it is counting
        me.showInfoWindow();
        // With 4 markers on the map, for example, the text gives a count of 3.
        assertEquals("您周围车辆数量约为" + (markers.size() - 1) + "辆",
                ((TextView) main.findViewById(R.id.info_text)).getText().toString());
        markers.get(1).showInfoWindow();    // a bike's marker has no count to show
    }
}
