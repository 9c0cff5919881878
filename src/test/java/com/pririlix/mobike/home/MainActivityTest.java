/*
 * Exercises the home screen on top of RideTest's helpers. It covers choosing a city from a dialog,
 * the update prompt when the server reports a newer Android version, and the first-use guide
 * cards. It also covers the child-safety banner for a verified user with a paid safety fee,
 * unlocking a code-lock bike by manual entry, and ending an open ride from home. Changes to the
 * shared backend store are made under its lock. The update test puts its changed values back in a
 * finally block so later tests see the originals.
 */
package com.pririlix.mobike.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.scan.ManuallyUnlockActivity;
import com.pririlix.mobike.usercenter.ChildWarnActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.widget.GuideDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends RideTest {

    private SharedPreferences prefs() {
        return app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
    }

    @Test
    public void aCityOutsideTheListIsAskedForAndItsPricingSaved() throws Exception {
        login("13900000601");
        // Marking the usage guide as seen keeps its cards from taking the place of the city
        // dialog.
        prefs().edit().putBoolean("use_guided", true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog can't be dismissed, so a city must be picked before going on.
        assertFalse(shadowOf(dialog).isCancelable());
        ListView cities = dialog.getListView();
        assertEquals("上海市", cities.getAdapter().getItem(1));
        // Picking item 1 saves that city's pricing: unit price 1.5, unit minute 30, deposit 99 and
        // safety fee 0.
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);

        // The test waits on the unit price key because the pricing is saved only once the chosen
        // city's options come back.
        waitFor(() -> prefs().contains(CM.UnitPrice));
        assertEquals(1.5f, prefs().getFloat(CM.UnitPrice, 0), 0);
        assertEquals(30, prefs().getInt(CM.UnitMinute, 0));
        assertEquals("99", prefs().getString(CM.DepositAmount, ""));
        assertEquals(0f, prefs().getFloat(CM.SafetyFee, -1), 0);
        assertEquals("上海市", app.getCurrentUser().getCity());
        // an unverified user gets no child warning
        assertEquals(View.GONE, activity.findViewById(R.id.childtext).getVisibility());
    }

    @Test
    public void aNewerAndroidVersionPromptsTheUpdate() throws Exception {
        String saved;
        int savedType;
        synchronized (server) {
            // The current values are kept so the finally block can restore them.
            saved = server.store.options.get("android_version").getAsString();
            savedType = server.store.latestVersion.get("versionType").getAsInt();
            // The server reports 1.10 and 1.9 is installed. The prompt appearing shows the parts
            // are compared as numbers: 10 beats 9, though as text "1.10" sorts before "1.9". A
            // versionType of 1 hides the close button.
            server.store.options.addProperty("android_version", "1.10");
            server.store.latestVersion.addProperty("versionType", 1);
        }
        try {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
            login("13900000701");
            homeInBeijing();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // a forced update cannot be closed
            assertEquals(View.GONE, dialog.findViewById(R.id.version_close).getVisibility());
            // Tapping the dialog's image starts a view intent for the app's store page.
            dialog.findViewById(R.id.version_image).performClick();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.pririlix.mobike", store.getDataString());
        } finally {
            synchronized (server) {
                server.store.options.addProperty("android_version", saved);
                server.store.latestVersion.addProperty("versionType", savedType);
            }
        }
    }

    @Test
    public void theFirstHomeShowsTheUsageGuideCards() throws Exception {
        // With use_guided unset, the first home shows the cards from 1 of 3 and then records them
        // as seen.
        login("13900000801").setCity("北京市");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog);
        Dialog cards = ShadowDialog.getLatestDialog();
        assertEquals("1/3", ((TextView) cards.findViewById(R.id.guide_indicator)).getText().toString());
        assertEquals("找车", ((TextView) cards.findViewById(R.id.guide_title)).getText().toString());
        assertTrue(prefs().getBoolean("use_guided", false));
    }

    @Test
    public void aVerifiedInsuredUserSeesTheChildWarning() throws Exception {
        synchronized (server) {
            Store.User u = server.store.newUser("13900001001");
            // Verification plus a safety fee of 2 brings up the banner; the unverified user in the
            // city test gets none.
            u.verified = true;
            u.safetyFee = 2.0;
        }
        login("13900001001");
        final MainActivity activity = homeInBeijing();
        final View banner = activity.findViewById(R.id.childtext);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        String title = "未满12周岁的儿童禁止骑行";
        assertEquals(title, ((TextView) activity.findViewById(R.id.chid_warntv)).getText().toString());
        banner.performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChildWarnActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is fed to a real ChildWarnActivity to check the screen it opens.
        ChildWarnActivity warn = Robolectric.buildActivity(ChildWarnActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) warn.findViewById(R.id.warn_title)).getText().toString());
        assertTrue(((TextView) warn.findViewById(R.id.warn_content)).getText().toString().startsWith("根据道路交通安全法"));
    }

    @Test
    public void theUnlockButtonLeadsACodeLockBikeToManualEntry() throws Exception {
        login("13900001101");
        scanFromHome("100003");
        waitForStarted(ManuallyUnlockActivity.class);
    }

    @Test
    public void endTheRideFromHome() throws Exception {
        rider("13720001801", 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ride opens after home is up, so home learns of it only through the REFRESH_USER
        // broadcast and the idle that follows.
        Store.User rider = openRide("13720001801", "1", 45);    // the ride opens while home is shown
        app.sendBroadcast(new Intent(CM.REFRESH_USER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bn_using).getVisibility());

        main.findViewById(R.id.bn_using).performClick();
        waitFor(() -> "行程已结束".equals(ShadowToast.getTextOfLatestToast()));
        // Ending the ride clears the order on both sides and leaves a balance of 8.0, which the
        // wallet shows as 8.0元.
        assertEquals("", app.getCurrentUser().getOrderId());
        assertEquals(0, app.getCurrentUser().getOrderStartTime());
        assertEquals(8.0, app.getCurrentUser().getBalance(), 0.001);
        assertEquals("8.0元", ((TextView) main.findViewById(R.id.walletcount)).getText().toString());
        synchronized (server) {
            assertEquals("", rider.orderId);
            assertEquals(8.0, rider.balance, 0.001);
        }
    }
}
