/*
 * Opens the events list and checks that its adapter holds four rows, with at least one laid out.
 * Tapping the first row must start the event detail screen, passing that row's page address in the
 * URL extra.
 */
package com.pririlix.mobike.service;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsActivityTest extends AppTest {

    @Test
    public void listsTheFourEventRowsAndARowOpensItsPage() {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        // Idling runs posted work, so rows are bound before children are counted.
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertTrue(rows.getChildCount() > 0);

        rows.getChildAt(0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(EventsDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.baidu.com/", page.getStringExtra(CM.URL));
    }
}
