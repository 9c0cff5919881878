/*
 * Drives AuthActivity through its fee, deposit and real-name pages under Robolectric. Each test
 * seeds a user in the shared backend store under the server lock and logs in. It then writes the
 * city's fee and deposit to the preferences before building the activity, and the page the screen
 * opens on follows from these values and the user's record. Payments succeed only once a test
 * switches on the Alipay or WeChat paid flag. Each result is checked three ways: the toast and
 * page shown, the app's current user, and the backend record.
 */
package com.pririlix.mobike.auth;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.alipay.sdk.app.AlipayPaid;
import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;
import com.tencent.mm.sdk.openapi.WeChatPaid;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AuthActivityTest extends AppTest {

    /**
     * Switching both flags off after every test, even one that fails midway, means each test
     * starts with payments refused.
     */
    @After
    public void unpaid() {
        AlipayPaid.set(false);
        WeChatPaid.set(false);
    }

    /** the city's safety fee and deposit as /home/cityOptions leaves them, then the screen */
    private AuthActivity open(float safetyFee) {
        // The values go in before buildActivity because the activity picks its page while it is
        // set up. With a fee of 0 the safety-fee page never appears in these tests.
        app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit()
                .putFloat(CM.SafetyFee, safetyFee).putString(CM.DepositAmount, "99").commit();
        return Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    /** a logged-in user whose backend record has this deposit, fee and verification */
    private Store.User user(String mobile, double deposit, double safetyFee, boolean verified) {
        Store.User u;
        // The store is shared with the server, so the record is filled in under its lock.
        synchronized (server) {
            u = server.store.newUser(mobile);
            u.depositAmount = deposit;
            // Any positive amount counts as a paid deposit: 99 gives true and 0 gives false.
            u.deposit = deposit > 0;
            u.safetyFee = safetyFee;
            u.verified = verified;
        }
        login(mobile);
        return u;
    }

    private static Fragment page(AuthActivity a) {
        // The fragment in the inner_page container tells which step the screen is on.
        return a.getSupportFragmentManager().findFragmentById(R.id.inner_page);
    }

    private static String title(AuthActivity a) {
        return String.valueOf(((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    private void pay(AuthActivity a) {
        // The click goes through the current page's own view, so it reaches whichever fee or
        // deposit page is showing.
        page(a).getView().findViewById(R.id.pay_btn).performClick();
    }

    private void waitForPage(final AuthActivity a, final Class<?> page) throws Exception {
        // Pages change only after the payment or verification returns, so the test polls instead
        // of checking at once.
        waitFor(() -> page.isInstance(page(a)));
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void fill(AuthActivity a, String name, String id) {
        ((EditText) a.findViewById(R.id.name_edit)).setText(name);
        ((EditText) a.findViewById(R.id.id_edit)).setText(id);
    }

    @Test
    public void nameAndValidIdVerifyTheUser() throws Exception {
        // A paid deposit of 99 and a city fee of 0 open the screen directly on the real-name page.
        Store.User backend = user("13973000001", 99, 0, false);
        AuthActivity a = open(0);
        assertTrue(page(a) instanceof AuthFragment);
        assertEquals("实名认证", title(a));

        fill(a, "张三", "11010519491231002X");
        a.findViewById(R.id.verify_btn).performClick();

        waitForPage(a, AuthSuccessFragment.class);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.unlock_bike), title(a));
        assertTrue(app.getCurrentUser().isVerified());
        assertEquals("张三", app.getCurrentUser().getRealName());
        // The name and id must reach the backend record, not only the app's copy.
        synchronized (server) {
            assertTrue(backend.verified);
            assertEquals("11010519491231002X", backend.idNo);
        }
    }

    @Test
    public void safetyFeeUnpaidThroughAlipayThenPaid() throws Exception {
        // With no deposit and a city fee of 2, the safety-fee page comes first. Once paid, it
        // moves on to the real-name page.
        Store.User backend = user("13973000002", 0, 0, false);
        AuthActivity a = open(2f);
        assertTrue(page(a) instanceof SafeFeeFragment);
        assertEquals("安全认证费", title(a));

        pay(a);
        waitForToast("支付失败，请重新支付");
        assertTrue(page(a) instanceof SafeFeeFragment);

        AlipayPaid.set(true);
        pay(a);
        waitForPage(a, AuthFragment.class);
        assertEquals("交纳成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, app.getCurrentUser().getSafetyFee(), 0);
        synchronized (server) {
            assertEquals(2.0, backend.safetyFee, 0);
        }
    }

    @Test
    public void safetyFeeThroughWeChatNeedsWeChatThenPaysAndCloses() throws Exception {
        Store.User backend = user("13973000003", 99, 0, true);
        AuthActivity a = open(2f);
        RecyclerView platforms = (RecyclerView) page(a).getView().findViewById(R.id.recycler);
        // Position 1 of the platform list selects the second platform. The first attempt only asks
        // for the WeChat client and leaves the pay button enabled for a retry.
        platforms.findViewHolderForAdapterPosition(1).itemView.performClick();

        pay(a);
        waitForToast("请先安装微信客户端");
        assertTrue(a.findViewById(R.id.pay_btn).isEnabled());

        WeChatPaid.set(true);
        pay(a);
        // For a verified user who has a deposit, paying the fee finishes the activity instead of
        // opening another page.
        waitFor(a::isFinishing);
        assertEquals(2.0, app.getCurrentUser().getSafetyFee(), 0);
        synchronized (server) {
            assertEquals(2.0, backend.safetyFee, 0);
        }
    }

    @Test
    public void depositUnpaidThroughAlipayThenPaid() throws Exception {
        Store.User backend = user("13973000004", 0, 0, false);
        AuthActivity a = open(0);
        assertTrue(page(a) instanceof PledgeFragment);
        assertEquals("交纳押金", title(a));

        pay(a);
        waitForToast("支付失败，请重新支付");
        assertFalse(app.getCurrentUser().isDeposit());

        AlipayPaid.set(true);
        pay(a);
        waitForPage(a, AuthFragment.class);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals("实名认证", title(a));
        assertTrue(app.getCurrentUser().isDeposit());
        assertEquals(99.0, app.getCurrentUser().getDepositAmount(), 0);
        synchronized (server) {
            assertEquals(99.0, backend.depositAmount, 0);
        }
    }

    @Test
    public void feesAlreadyPaidOnTheBackendMoveOn() throws Exception {
        // the app still thinks the deposit unpaid: the backend refuses and the app moves on
        Store.User backend = user("13973000005", 0, 0, false);
        // The backend already holds a deposit that the app doesn't know about. The refusal toast
        // still moves the screen on and marks the app's user as paid.
        synchronized (server) {
            backend.depositAmount = 99;
        }
        AuthActivity a = open(0);
        pay(a);
        waitForPage(a, AuthFragment.class);
        assertEquals("已存在押金！", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getCurrentUser().isDeposit());

        // the same for the safety fee of a verified user: the screen closes
        backend = user("13973000006", 99, 0, true);
        synchronized (server) {
            backend.safetyFee = 2;
        }
        a = open(2f);
        pay(a);
        waitFor(a::isFinishing);
        assertEquals("已存在安全认证费！", ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, app.getCurrentUser().getSafetyFee(), 0);
    }

    @Test
    public void wrongIdNumbersAreRefusedBeforeSending() throws Exception {
        user("13973000007", 99, 0, false);
        AuthActivity a = open(0);
        // An empty name keeps the verify button disabled, so nothing is checked.
        fill(a, "", "11010519491231002X");
        assertFalse(a.findViewById(R.id.verify_btn).isEnabled());

        // One id is a character short, and the other differs from the valid one only in its last
        // character. Both are refused locally with the same toast.
        for (String id : new String[]{"11010519491231002", "110105194912310021"}) {
            // Resetting makes the assertion see this round's toast rather than the previous one.
            ShadowToast.reset();
            fill(a, "张三", id);
            assertTrue(a.findViewById(R.id.verify_btn).isEnabled());
            a.findViewById(R.id.verify_btn).performClick();
            assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        }
    }
}
