/*
 * Exercises the running-ride screen. It covers the live fee, which the per-second timer recomputes
 * from the prices stored in preferences, and the coupon pick through CouponActivity. It also
 * covers the confirm step, which closes the order and uploads the locally stored trace, and a
 * Bluetooth ride that ends on the lock's report. Tests advance the main looper with idleFor so the
 * timer ticks, pass coupon results in through receiveResult or onActivityResult with request code
 * 157, and read the backend `server` state under its lock.
 */
package com.pririlix.mobike.scan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.service.BluetoothLeService;
import com.pririlix.mobike.usercenter.track.TraceDataBase;
import com.pririlix.mobike.usercenter.wallet.CouponActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.SampleGattAttributes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RideTimingActivityTest extends RideTest {

    @Test
    public void timerTicksACouponIsPickedAndConfirmEndsTheRideWithItsTrace() throws Exception {
        Store.User rider = openRide("13720001501", "1", 75);
        final String orderId = rider.orderId;
        enableLocation();
        // Prices are 1.0 per 30-minute unit, so the 3.0 below means three units begun, which a
        // 75-minute ride gives (75 / 30 = 2.5, rounded up).
        prices(1.0f, 30);
        final TraceDataBase trace = new TraceDataBase(app);
        // Two trace points for this order are stored locally before the screen opens, and
        // confirming must upload both and empty the local table.
        trace.insert(point(orderId, 39.9087, 116.3975, 1000));
        trace.insert(point(orderId, 39.9095, 116.3990, 16000));
        RideTimingActivity ride = Robolectric.buildActivity(RideTimingActivity.class).setup().get();
        // One second of main-looper time lets the timer run, so the fee text is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("当前费用：3.0元", ((TextView) ride.findViewById(R.id.ride_fee)).getText().toString());

        ride.findViewById(R.id.using_coupon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ride).getNextStartedActivityForResult();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, pick.intent).setup().get();
        final RecyclerView list = coupons.findViewById(R.id.recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();    // the new user's 2.0 coupon
        // The coupon screen's own result code and intent are forwarded, so the ride receives
        // exactly what the pick returned; the 2.0 coupon drops the fee from 3.0 to 1.0.
        shadowOf(ride).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("当前费用：1.0元", ((TextView) ride.findViewById(R.id.ride_fee)).getText().toString());

        ride.findViewById(R.id.bn_sure).performClick();
        Intent summary = waitForStarted(FinishRidingActivity.class);
        assertEquals("3.0", summary.getStringExtra("fee1"));    // the fee before the coupon
        assertEquals(orderId, summary.getStringExtra(CM.ExtraString));
        assertEquals("", app.getCurrentUser().getOrderId());
        assertEquals(9.0, app.getCurrentUser().getBalance(), 0.001);
        // The upload is asynchronous, and an empty local trace for the order shows that it has
        // finished.
        waitFor(() -> trace.queryList(orderId).isEmpty());
        synchronized (server) {
            Store.Trip trip = server.store.trips.get(orderId);
            // The server stores each point as [longitude, latitude], so the second point reads
            // 116.3990 first and 39.9095 second.
            assertEquals(2, trip.locations.size());
            assertEquals(116.3990, trip.locations.get(1)[0], 1e-9);
            assertEquals(39.9095, trip.locations.get(1)[1], 1e-9);
            assertEquals(9.0, rider.balance, 0.001);
            assertTrue(rider.coupons.get(1).used);
        }
    }

    @Test
    public void aBluetoothRideEndsWhenTheLockReportsClosed() throws Exception {
        Store.User rider = openRide("13720001502", "2", 0);
        Store.Bike bike;
        synchronized (server) {
            bike = server.store.bikes.get(rider.bikeNo);
        }
        final byte[] key = bytes(bike.lockKey);
        enableLocation();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        App.exit = 2;   // straight after the unlock: the ride screen keeps the unlock's connection
        Arrays.fill(SampleGattAttributes.key, (byte) 0);
        // pause() and resume() after setup() resume the screen a second time, which the receiver
        // count below checks.
        RideTimingActivity ride = Robolectric.buildActivity(RideTimingActivity.class).setup().pause().resume().get();
        // On a Bluetooth ride the confirm button stays invisible, because the ride ends from the
        // lock instead.
        assertEquals(View.INVISIBLE, ride.findViewById(R.id.bn_sure).getVisibility());
        waitFor(() -> Arrays.equals(key, SampleGattAttributes.key));    // from /bluetooth/verifyBikeLocks
        // resumed twice, the screen still takes each lock report once
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.nokelock..ACTION_BLE_REAL_DATA")).size());

        service.connect(bike.mac);
        // The service connects to the bike's address, and the lock's frame, built with the bike's
        // key, is delivered to it; the screen then closes the order and opens the summary.
        lockSays(gatt(bike.mac), key, 5, 0x0F, 1, 1);
        waitForStarted(FinishRidingActivity.class);
        assertEquals("", app.getCurrentUser().getOrderId());
        synchronized (server) {
            // The order is cleared and the bike released on the server as well.
            assertEquals("", rider.orderId);
            assertNull(bike.riderId);
        }
    }

    @Test
    public void liveFeeIsStartedUnitsTimesThePriceLessTheCouponNotBelowZero() throws Exception {
        User user = login("13720001503");
        user.setOrderId("R-live");
        user.setOrderStartTime(System.currentTimeMillis() - 31 * 60000L);
        // At 1.5 per unit, the two units begun in 31 minutes make 2 x 1.5 = 3.0.
        prices(1.5f, 30);
        RideTimingActivity ride = Robolectric.buildActivity(RideTimingActivity.class).setup().get();
        TextView fee = ride.findViewById(R.id.ride_fee);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("当前费用：3.0元", fee.getText().toString());    // 31 minutes: two half hours begun

        // A 1.0 coupon applies at once (3.0 - 1.0 = 2.0), and the next tick still counts the
        // coupon.
        ride.onActivityResult(157, Activity.RESULT_OK, new Intent().putExtra("couponId", "C1").putExtra("couponValue", 1.0));
        assertEquals("当前费用：2.0元", fee.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("当前费用：2.0元", fee.getText().toString());

        // With a 5.0 coupon the sum would fall below zero, so the fee stops at zero and is shown
        // as "0元", without a decimal.
        ride.onActivityResult(157, Activity.RESULT_OK, new Intent().putExtra("couponId", "C2").putExtra("couponValue", 5.0));
        assertEquals("当前费用：0元", fee.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("当前费用：0元", fee.getText().toString());
    }

    /**
     * Writes the unit price and unit length with commit(), so they are in preferences before the
     * activity reads them.
     */
    private void prices(float unitPrice, int unitMinute) {
        app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit()
                .putFloat(CM.UnitPrice, unitPrice).putInt(CM.UnitMinute, unitMinute).commit();
    }

    /**
     * Builds one row for TraceDataBase.insert using the column names the database defines.
     */
    private static ContentValues point(String traceId, double latitude, double longitude, long time) {
        ContentValues cv = new ContentValues();
        cv.put(TraceDataBase.TRACE_ID, traceId);
        cv.put(TraceDataBase.LATITUDE, latitude);
        cv.put(TraceDataBase.LONGITUDE, longitude);
        cv.put(TraceDataBase.TIME, time);
        return cv;
    }
}
