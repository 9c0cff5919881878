/*
 * Tests both tabs of the deal detail screen: the consumption list of ended rides
 * (ConsumeDetailFragment) and the recharge list (RechargeDetailFragment). The ride and recharge
 * helpers write the records directly into server.store. Each list is expected to show newest
 * first, load nine records at first and the rest once the loading row is scrolled into view, after
 * which hasMore turns false. A refresh of the consumption tab must reload page 1 and show, at the
 * top, a ride added in the meantime.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;

public class DealDetailActivityTest extends AppTest {
    /**
     * One hour in milliseconds, used to space the records' times so that the newest-first order is
     * predictable.
     */
    private static final long HOUR = 3600000;

    /** a ride of this user that ended, costing amount, started hoursAgo */
    private void ride(Store.User u, int n, double amount, int hoursAgo) {
        Store.Trip t = new Store.Trip();
        // The id joins the mobile number and n, so n must differ between calls for the same user;
        // otherwise put replaces the earlier trip.
        t.tripId = "R" + u.mobile + n;
        t.userId = u.userId;
        t.bikeNo = "100001";
        t.amount = amount;
        t.status = 1;
        // Because HOUR is a long, hoursAgo * HOUR is computed in long arithmetic and cannot
        // overflow int.
        t.startTime = System.currentTimeMillis() - hoursAgo * HOUR;
        t.endTime = t.startTime + 600000;
        server.store.trips.put(t.tripId, t);
    }

    /**
     * Records a completed recharge of the given amount made n hours ago. payType is stored as
     * given, and the deal_type texts asserted below are expected to differ for 0 and 1.
     */
    private void recharge(Store.User u, int n, int amount, int payType) {
        Store.Trade t = new Store.Trade();
        t.outTradeNo = "X" + u.mobile + n;
        t.userId = u.userId;
        t.kind = "recharge";
        t.amount = amount;
        t.payType = payType;
        t.completed = true;
        // n also serves as the age in hours, so a lower n means a newer recharge.
        t.time = t.completedTime = System.currentTimeMillis() - n * HOUR;
        server.store.trades.put(t.outTradeNo, t);
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recycler);
    }

    private static RecyclerAdapter<?> rows(Fragment f) {
        return (RecyclerAdapter<?>) list(f).getAdapter();
    }

    /**
     * The row at this position must be laid out; otherwise row is null and this throws a
     * NullPointerException.
     */
    private static String text(Fragment f, int position, int id) {
        RecyclerView.ViewHolder row = list(f).findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void bothTabsListTheRecordsPageByPageAndRefresh() throws Exception {
        login("13973004001");
        final Store.User u = backendUser("13973004001");
        synchronized (server) {
            // 11 rides and 10 recharges: more than a page of 9, the oldest costing 11.0 and 10 yuan
            for (int i = 1; i <= 11; i++) ride(u, i, i, i);
            // Recharges 10 down to 3 are worth n yuan. Recharge 2 is 5 yuan with payType 1, and
            // recharge 1, the newest, is 20 yuan. That gives row 0 = +20, row 1 = 5 yuan and row 9
            // = +10.
            for (int i = 10; i >= 3; i--) recharge(u, i, i, 0);
            recharge(u, 2, 5, 1);
            recharge(u, 1, 20, 0);
        }
        DealDetailActivity a = Robolectric.buildActivity(DealDetailActivity.class).setup().get();
        // Fragment indexes 0 and 1 assume the activity adds the consumption tab before the
        // recharge tab.
        final ConsumeDetailFragment consume = (ConsumeDetailFragment) a.getSupportFragmentManager().getFragments().get(0);
        final RechargeDetailFragment recharges = (RechargeDetailFragment) a.getSupportFragmentManager().getFragments().get(1);

        // the first page shows the loading row, which asks for page 2 when it comes into view
        waitFor(() -> rows(consume).getDataSize() == 9 && list(consume).findViewHolderForAdapterPosition(0) != null);
        assertEquals("行程消费", text(consume, 0, R.id.deal_type));
        assertEquals("-1.0", text(consume, 0, R.id.cost));
        list(consume).scrollToPosition(9);
        // The 11 rides split into 9 on page 1 and 2 on page 2, after which hasMore is false.
        waitFor(() -> rows(consume).getDataSize() == 11 && !rows(consume).hasMore());
        list(consume).scrollToPosition(10);
        waitFor(() -> list(consume).findViewHolderForAdapterPosition(10) != null);
        assertEquals("-11.0", text(consume, 10, R.id.cost));

        waitFor(() -> rows(recharges).getDataSize() == 9 && list(recharges).findViewHolderForAdapterPosition(1) != null);
        assertEquals("支付宝充值20元", text(recharges, 0, R.id.deal_type));
        assertEquals("+20", text(recharges, 0, R.id.cost));
        assertEquals("微信充值5元", text(recharges, 1, R.id.deal_type));
        list(recharges).scrollToPosition(9);
        // The 10 recharges split into 9 on page 1 and 1 on page 2.
        waitFor(() -> rows(recharges).getDataSize() == 10 && !rows(recharges).hasMore()
                && list(recharges).findViewHolderForAdapterPosition(9) != null);
        assertEquals("+10", text(recharges, 9, R.id.cost));

        // pull to refresh: page 1 again, with the ride that ended since
        synchronized (server) {
            // With n = 12 and hoursAgo 0 this is the newest ride, so after the refresh it is row 0
            // with cost -0.5.
            ride(u, 12, 0.5, 0);
        }
        list(consume).scrollToPosition(0);
        // Calls onRefresh directly instead of performing a swipe gesture.
        consume.onRefresh();
        waitFor(() -> list(consume).findViewHolderForAdapterPosition(0) != null && "-0.5".equals(text(consume, 0, R.id.cost)));
    }
}
