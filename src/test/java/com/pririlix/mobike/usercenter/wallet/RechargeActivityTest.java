/*
 * Tests the recharge screen, using AlipayPaid and WeChatPaid to decide whether each payment
 * succeeds. An unpaid attempt must leave the backend order incomplete and the balance at zero. A
 * paid Alipay custom amount and a paid WeChat preset must each be credited to both the local user
 * and the backend balance. The second test checks that an empty custom amount keeps the pay button
 * disabled across pause and resume, and that an oversized amount is refused with a toast.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.AlipayPaid;
import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.tencent.mm.sdk.openapi.WeChatPaid;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RechargeActivityTest extends AppTest {

    /**
     * Resets both switches after each test so a paid state cannot carry over into the next one.
     */
    @After
    public void unpaid() {
        AlipayPaid.set(false);
        WeChatPaid.set(false);
    }

    @Test
    public void rechargeUnpaidThenPaidByAlipayOrWeChatCreditsTheBalance() throws Exception {
        login("13973001001");
        final Store.User backend = backendUser("13973001001");
        ActivityController<RechargeActivity> first = Robolectric.buildActivity(RechargeActivity.class).setup();
        final RechargeActivity a = first.get();

        a.findViewById(R.id.count_50).performClick();
        a.findViewById(R.id.pay_btn).performClick();
        waitFor(() -> "支付失败，请重新支付".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertEquals(0, backend.balance, 0);
            Store.Trade order = null;
            // Picks this user's trade out of all trades; with a single order placed, there is only
            // one to find.
            for (Store.Trade t : server.store.trades.values()) if (t.userId.equals(backend.userId)) order = t;
            assertEquals(20, order.amount, 0); // count_50 is the second amount, 20 yuan
            assertFalse(order.completed);
        }

        // From this point the Alipay payment succeeds.
        AlipayPaid.set(true);
        a.findViewById(R.id.count_edit).performClick();
        ((EditText) a.findViewById(R.id.count_edit)).setText("30");
        a.findViewById(R.id.pay_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(30, app.getCurrentUser().getBalance(), 0);
        synchronized (server) {
            assertEquals(30, backend.balance, 0);
        }

        // Destroys the first screen before a new one opens for the WeChat payment.
        first.destroy();
        // WeChat, the second row, chosen on the default screen
        AlipayPaid.set(false);
        WeChatPaid.set(true);
        final RechargeActivity b = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RecyclerView.ViewHolder weChat = ((RecyclerView) b.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1);
        weChat.itemView.performClick();
        // count_20 adds 5 yuan, taking the balance from 30 to 35.
        b.findViewById(R.id.count_20).performClick();
        b.findViewById(R.id.pay_btn).performClick();
        waitFor(b::isFinishing);
        assertEquals(35, app.getCurrentUser().getBalance(), 0);
        synchronized (server) {
            assertEquals(35, backend.balance, 0);
        }
    }

    @Test
    public void anEmptyOrHugeCustomAmountIsRefused() throws Exception {
        login("13973001002");
        ActivityController<RechargeActivity> c = Robolectric.buildActivity(RechargeActivity.class).setup();
        final RechargeActivity a = c.get();
        final View pay = a.findViewById(R.id.pay_btn);

        // the custom amount chosen and left empty, then the screen paused and resumed
        a.findViewById(R.id.count_edit).performClick();
        // Pausing and resuming must not enable the pay button while the amount is empty.
        c.pause().resume();
        assertFalse(pay.isEnabled());
        ((EditText) a.findViewById(R.id.count_edit)).setText("99999999999");
        pay.performClick();
        assertEquals("充值金额至少1元", ShadowToast.getTextOfLatestToast());
    }
}
