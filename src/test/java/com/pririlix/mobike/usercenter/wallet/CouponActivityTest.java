/*
 * Tests the coupon list screen. In picker mode, started with the boolean extra "use", ten coupons
 * load over two pages. Clicking the second row should finish the activity with RESULT_OK and put
 * that coupon's couponId and couponValue into the result intent. In the second test the user's
 * backend token is cleared, so the first load fails and the list shows a single row holding the
 * retry button.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponActivityTest extends AppTest {

    @Test
    public void pickerListsTheCouponsPageByPageAndReturnsThePickedOne() throws Exception {
        login("13973003001");
        Store.Coupon second;
        synchronized (server) {
            Store.User u = backendUser("13973003001");
            // Keeps the new user's second coupon, which the row at position 1 and the result
            // intent are both expected to carry.
            second = u.coupons.get(1);
            // 8 more than the new user's 2: a full page of 9 and one more
            for (int i = 0; i < 8; i++) {
                Store.Coupon c = new Store.Coupon();
                c.couponId = "K3001-" + i;
                c.couponDesc = "骑行券";
                c.couponValue = 1;
                c.invalidTime = second.invalidTime;
                u.coupons.add(c);
            }
        }
        Intent start = new Intent(app, CouponActivity.class).putExtra("use", true);
        final CouponActivity a = Robolectric.buildActivity(CouponActivity.class, start).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        waitFor(() -> {
            // scrolling to the end shows the loading row, which asks for the next page
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // 10 is the new user's 2 coupons plus the 8 added above, so the count only reaches it
            // once page 2 has arrived.
            return list.getAdapter().getItemCount() == 10;
        });
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("2.0", ((TextView) row.itemView.findViewById(R.id.couponValue)).getText().toString());
        assertEquals("新用户骑行券", ((TextView) row.itemView.findViewById(R.id.couponDesc)).getText().toString());
        row.itemView.performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(second.couponId, result.getStringExtra("couponId"));
        // The value 2.0 here matches the row text 2.0 asserted above.
        assertEquals(2.0, result.getDoubleExtra("couponValue", 0), 0);
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorRow() throws Exception {
        login("13973003002");
        synchronized (server) {
            // Clearing the backend token is how this test makes the coupon request fail and the
            // error row appear.
            backendUser("13973003002").token = null;
        }
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler);
        // Exactly one child is expected: the error row on its own, with no coupon rows.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(list.getChildAt(0).findViewById(R.id.bn_retry) != null);
    }
}
