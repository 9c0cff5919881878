/*
 * Tests the wallet screen against an account created in server.store. It checks that the screen
 * shows the backend's balance, deposit, safety fee and coupon count. It checks that a deposit
 * refund leads to RefundSuccessActivity with the amount and clears the deposit both locally and on
 * the backend. It checks that a balance refund marks the account as pending and makes the home
 * screen refuse to unlock. The helpers must be called in order: account before wallet, and confirm
 * after a click that opens a dialog.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MyWalletActivityTest extends AppTest {

    /** a logged-in user with this deposit and balance who paid the city's safety fee */
    private Store.User account(String mobile, double deposit, double balance) {
        Store.User u;
        synchronized (server) {
            // A new user comes with 2 coupons, which is the count the coupon row is expected to
            // show.
            u = server.store.newUser(mobile);
            u.depositAmount = deposit;
            u.deposit = deposit > 0;
            u.balance = balance;
            // The safety fee is set both on the backend and in the local preference CM.SafetyFee
            // before the wallet opens.
            u.safetyFee = 2;
        }
        login(mobile);
        app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit().putFloat(CM.SafetyFee, 2f).commit();
        return u;
    }

    /** the wallet open and loaded */
    private MyWalletActivity wallet() throws Exception {
        final MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The coupon row is filled by the load, so non-empty text there is taken to mean the
        // account has arrived.
        waitFor(() -> text(a, R.id.coupon).length() > 0);
        return a;
    }

    /** a row's value, or a plain view's text */
    private static String text(MyWalletActivity a, int id) {
        // Rows keep their value in a tvRight child. Plain views have no such child, so their own
        // text is used instead.
        TextView right = (TextView) a.findViewById(id).findViewById(R.id.tvRight);
        return String.valueOf(right != null ? right.getText() : ((TextView) a.findViewById(id)).getText());
    }

    private void confirm() throws Exception {
        // Waits until the latest dialog has its positive button, then clicks it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    @Test
    public void walletShowsTheBackendsAccount() throws Exception {
        Store.User u = account("13973002001", 0, 0);
        synchronized (server) {
            // These are changed after account(), so the screen must show the values the backend
            // returns rather than those set at login.
            u.balance = 12.5;
            u.depositAmount = 99;
        }
        MyWalletActivity a = wallet();
        assertEquals("12.5", text(a, R.id.balance));
        assertEquals("99.0元，退押金", text(a, R.id.pledge));
        assertEquals("已缴纳", text(a, R.id.safeFee));
        assertEquals("2张", text(a, R.id.coupon));
        assertEquals("申请退款", text(a, R.id.refund_balance));
    }

    @Test
    public void depositRefundShowsTheRefundedAmount() throws Exception {
        Store.User u = account("13973002002", 99, 0);
        MyWalletActivity a = wallet();
        a.findViewById(R.id.pledge).performClick();
        confirm();

        Intent next = waitForStartedActivity();
        assertEquals(RefundSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app.getCurrentUser().isDeposit());
        synchronized (server) {
            // The backend's deposit amount is expected to be zeroed as well.
            assertEquals(0, u.depositAmount, 0);
        }
        RefundSuccessActivity done = Robolectric.buildActivity(RefundSuccessActivity.class, next).setup().get();
        assertEquals("￥99.0", ((TextView) done.findViewById(R.id.refund_fee)).getText().toString());
    }

    @Test
    public void balanceRefundIsPendingAndStopsUnlocking() throws Exception {
        Store.User u = account("13973002003", 99, 10);
        final MyWalletActivity a = wallet();
        a.findViewById(R.id.refund_balance).performClick();
        confirm();

        waitFor(() -> "退款中".equals(text(a, R.id.refund_balance)));
        assertEquals("余额申请退款成功，请耐心等候", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertEquals(1, u.isRefundBalance);
        }

        // Opens a new home screen after the balance refund and expects its unlock button to be
        // refused with a toast.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.bn_unlock).performClick();
        assertEquals("您正退款申请中，无法继续用车。", ShadowToast.getTextOfLatestToast());
    }
}
