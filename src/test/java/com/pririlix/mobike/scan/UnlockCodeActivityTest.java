/*
 * Drives the unlock-code screen from an open ride to the ride-timing screen. After setup, the code
 * list must spell out the rider's unlock number, and a service must have been started with the
 * order id in its "t_r_a" extra. A guide address saved in the settings preferences must be what
 * the problem-help page loads when the problem button is tapped. The main looper clock is then
 * moved until the countdown expires, which finishes the screen and starts the ride-timing screen,
 * where a dialog shows the same code again. The digits helper joins the text of every child of a
 * code list.
 */
package com.pririlix.mobike.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.service.ProblemActivity;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnlockCodeActivityTest extends RideTest {

    @Test
    public void theCodeAndProblemHelpThenTheCountdownOpensTheRideShowingTheCodeAgain() throws Exception {
        Store.User rider = openRide("13720001301", "1", 0);
        UnlockCodeActivity activity = Robolectric.buildActivity(UnlockCodeActivity.class).setup().get();
        assertEquals(rider.unlockNo, digits(activity.findViewById(R.id.recycler_code)));
        // getNextStartedService hands back the oldest service start not yet read, here the one
        // made during setup.
        assertEquals(rider.orderId, shadowOf(app).getNextStartedService().getStringExtra("t_r_a"));

        String guide = "http://127.0.0.1:8360/page/guide";
        // commit() writes synchronously, so the guide address is in place before the problem
        // screen reads it.
        app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit().putString(CM.SettingGuide, guide).commit();
        activity.findViewById(R.id.bn_problem).performClick();
        ProblemActivity help = Robolectric.buildActivity(ProblemActivity.class, waitForStarted(ProblemActivity.class)).setup().get();
        assertEquals(guide, shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        // At 119 seconds the timer reads "unlock countdown 1 second" and the screen is still open;
        // one more second ends the count, so the countdown spans 120 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("解锁倒计时1秒", ((TextView) activity.findViewById(R.id.timer_button)).getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent ride = waitForStarted(RideTimingActivity.class);
        assertTrue(activity.isFinishing());

        RideTimingActivity riding = Robolectric.buildActivity(RideTimingActivity.class, ride).setup().get();
        // Idling runs the pending fragment transaction, so the code dialog is in the fragment list
        // before index 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        UnlockCodeDialog dialog = (UnlockCodeDialog) riding.getSupportFragmentManager().getFragments().get(0);
        assertEquals(rider.unlockNo, digits(dialog.getDialog().findViewById(R.id.recycler_number)));
    }

    /**
     * Reads only child views the list has laid out, joining each digit's text in order, e.g.
     * children "1","2","3","4" give "1234".
     */
    private static String digits(RecyclerView code) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.getChildCount(); i++) sb.append(((TextView) code.getChildAt(i)).getText());
        return sb.toString();
    }
}
