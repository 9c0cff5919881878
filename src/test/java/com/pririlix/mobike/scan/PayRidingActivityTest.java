/*
 * Checks the payment screen of a finished ride. Choosing a coupon through CouponActivity lowers
 * the amount shown. Confirming pays the rest and opens FinishRidingActivity with the fee before
 * the coupon and the coupon's value, and the app and the backend `server` must then agree on the
 * balance, the coupon's use and a cleared order.
 */
package com.pririlix.mobike.scan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.usercenter.wallet.CouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayRidingActivityTest extends RideTest {

    @Test
    public void aPickedCouponIsDeductedFromTheFinishedRide() throws Exception {
        Store.User rider = openRide("13720001601", "1", 45);
        enableLocation();
        Store.Coupon coupon = null;
        synchronized (server) {
            // Picks the rider's coupon worth 1.0; if several match, the last one in the list is
            // used.
            for (Store.Coupon c : rider.coupons) if (c.couponValue == 1.0) coupon = c;
        }
        PayRidingActivity pay = Robolectric.buildActivity(PayRidingActivity.class,
                new Intent(app, PayRidingActivity.class).putExtra("totalFee", 2.0)).setup().get();
        pay.findViewById(R.id.using_coupon).performClick();
        // The coupon screen must be started for result with request code 157 and the "use" extra
        // set to true, and the test then feeds back the result itself.
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(CouponActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(157, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("use", false));
        shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("couponId", coupon.couponId).putExtra("couponValue", coupon.couponValue));
        // The 2.0 total less the 1.0 coupon leaves 1.0 shown.
        assertEquals("1.0", ((TextView) pay.findViewById(R.id.total_fee_big)).getText().toString());

        pay.findViewById(R.id.bn_sure).performClick();
        Intent summary = waitForStarted(FinishRidingActivity.class);
        assertEquals("2.0", summary.getStringExtra("fee1"));
        assertEquals(1.0, summary.getDoubleExtra("couponValue", 0), 0);
        // After paying, the balance reads 9.0 both in the app and on the server.
        assertEquals(9.0, app.getCurrentUser().getBalance(), 0.001);
        synchronized (server) {
            assertTrue(coupon.used);
            assertEquals(9.0, rider.balance, 0.001);
            assertEquals("", rider.orderId);
        }
    }
}
