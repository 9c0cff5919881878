/*
 * Checks the journey list screen from start to finish. It seeds 20 ended trips for a newly
 * logged-in user directly into server.store, opens MyJourneyActivity and scrolls its RecyclerView
 * until both pages have loaded. It then checks the first row's bike number, cost and status texts.
 * Finally it clicks that row and expects JourneyDetailAct to start with the trip as the
 * CM.ExtraParcel parcelable. Every write to the store is made inside synchronized (server), the
 * same lock the other tests take around backend access.
 */
package com.pririlix.mobike.usercenter.journey;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.Journey;
import com.pririlix.mobike.usercenter.track.JourneyDetailAct;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;

public class MyJourneyActivityTest extends AppTest {

    @Test
    public void listsTheTripsPageByPageAndOpensOne() throws Exception {
        String userId = login("13900004301").getUserId();
        long now = System.currentTimeMillis();
        synchronized (server) {
            // 20 trips: the first page of 18 is full, so a second page is asked for
            for (int i = 0; i < 20; i++) {
                Store.Trip t = new Store.Trip();
                t.tripId = "J4301-" + i;
                t.userId = userId;
                // Bike numbers run from 100100 to 100119. Row 0 is expected to show 100100 split
                // into two groups of three digits.
                t.bikeNo = "100" + (100 + i);
                // Trip i costs 1.5 + i, so the newest trip, at row 0, is expected to show 1.5.
                t.amount = 1.5 + i;
                // Each trip starts one hour before the previous one, so i = 0 is the newest. The
                // assertions below expect J4301-0 at position 0.
                t.startTime = now - i * 3600000L;
                t.endTime = t.startTime + 600000;
                t.status = 1;
                server.store.trips.put(t.tripId, t);
            }
        }
        MyJourneyActivity activity = Robolectric.buildActivity(MyJourneyActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // scrolling to the end shows the loading row, which asks for the next page
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                // The count only reaches 20 once the second page has arrived, so the lambda
                // scrolls again on every check until then.
                return list.getAdapter().getItemCount() == 20;
            }
        });
        // Scrolls back to the top because findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.scrollToPosition(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("车辆编号：100 100", ((TextView) first.findViewById(R.id.bike_num)).getText().toString());
        assertEquals("￥1.5", ((TextView) first.findViewById(R.id.cost)).getText().toString());
        assertEquals("已结束", ((TextView) first.findViewById(R.id.status)).getText().toString());

        first.performClick();
        Intent detail = waitForStartedActivity();
        assertEquals(JourneyDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("J4301-0", ((Journey) detail.getParcelableExtra(CM.ExtraParcel)).getId());
    }
}
