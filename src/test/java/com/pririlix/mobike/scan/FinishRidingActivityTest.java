/*
 * Checks the ride summary screen opened with a fee, a coupon value, a trip id and a start time. It
 * asserts the amount due, the total, the duration and the wallet shown, and that sharing a trip
 * raises the rider's credit score only once. The open helper builds the intent the summary
 * expects, and share walks the share dialog to its first platform.
 */
package com.pririlix.mobike.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FinishRidingActivityTest extends RideTest {

    @Test
    public void feeDurationBalanceAndOneShareCredit() throws Exception {
        final Store.User rider = openRide("13720001701", "1", 0);
        String tripId = rider.orderId;
        // The trip is finished on the server first, so the summary refers to a closed order.
        call("/home/finishOrder", "orderId", tripId);
        FinishRidingActivity summary = open("3.0", 1.0, tripId);
        // The amount due is the fee less the coupon, 3.0 - 1.0 = 2.0, while the total line keeps
        // the 3.0.
        assertEquals("2.0", text(summary, R.id.fee));
        assertEquals("行程总费用3.0元", text(summary, R.id.journey_fee));
        assertEquals("45分钟", text(summary.findViewById(R.id.riding_duration), R.id.tvRight));
        assertEquals("10.0元", text(summary.findViewById(R.id.wallet), R.id.tvRight));

        final int credit = rider.creditScore;
        share(summary);
        // The share credit arrives asynchronously, so the test polls the rider's score under the
        // server lock until it rises.
        waitFor(() -> {
            synchronized (server) {
                return rider.creditScore > credit;
            }
        });
        int shared;
        synchronized (server) {
            shared = rider.creditScore;
            server.store.trips.get(tripId).shared = false;    // the backend would credit another share
        }
        // The second share must leave the score where the first one left it, even though the
        // trip's shared flag was reset on the server.
        share(summary);
        call("/user/findusermessage");
        synchronized (server) {
            assertEquals(shared, rider.creditScore);
        }
    }

    @Test
    public void aCouponAboveTheFeeLeavesNothingToPay() {
        login("13720001702");
        // A 2.0 coupon on a 1.0 fee shows "0.0" rather than a negative amount.
        assertEquals("0.0", text(open("1.0", 2.0, "R-none"), R.id.fee));
    }

    private FinishRidingActivity open(String fee1, double couponValue, String tripId) {
        return Robolectric.buildActivity(FinishRidingActivity.class, new Intent(app, FinishRidingActivity.class)
                .putExtra("fee1", fee1).putExtra("couponValue", couponValue).putExtra(CM.ExtraString, tripId)
                .putExtra(CM.ExtraLong, System.currentTimeMillis() - 45 * 60000L + 30000)).setup().get();
    }

    private static void share(FinishRidingActivity summary) {
        summary.findViewById(R.id.share).performClick();
        // The dialog fragment is only added once the main looper runs, and the work of the item
        // click runs on the second idle.
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialog dialog = (ShareDialog) summary.getSupportFragmentManager().getFragments().get(0);
        GridView platforms = dialog.getDialog().findViewById(R.id.share_grid);
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Looks the view up from the window's decor view, so ids anywhere in the activity's layout are
     * found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
