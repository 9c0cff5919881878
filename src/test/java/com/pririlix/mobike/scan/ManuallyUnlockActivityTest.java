/*
 * Checks the manual bike-number entry screen. A valid number sent for a free bike opens
 * UnlockCodeActivity, stores the bike's unlock code and number on the app user and creates an
 * order on the backend `server`. A short or empty number is never sent, and the hint text follows
 * the input.
 */
package com.pririlix.mobike.scan;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ManuallyUnlockActivityTest extends RideTest {

    @Test
    public void typedBikeNumberGetsTheCodeAndOpensTheOrder() throws Exception {
        Store.User rider = rider("13720001201", 0);
        Store.Bike bike = freeBike("1");
        ManuallyUnlockActivity activity = Robolectric.buildActivity(ManuallyUnlockActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.bike_no)).setText(bike.bikeNo);
        activity.findViewById(R.id.bn_sure).performClick();

        // UnlockCodeActivity starting means the unlock request has completed, so the current user
        // can be read afterwards.
        waitForStarted(UnlockCodeActivity.class);
        User user = app.getCurrentUser();
        assertEquals(bike.unlockCode, user.getUnlockNo());
        assertEquals(bike.bikeNo, user.getBikeNo());
        // The order id must be set on both sides and must name a trip for this bike.
        synchronized (server) {
            assertFalse(rider.orderId.isEmpty());
            assertEquals(rider.orderId, user.getOrderId());
            assertEquals(bike.bikeNo, server.store.trips.get(rider.orderId).bikeNo);
        }
    }

    @Test
    public void anEmptyOrShortNumberIsNotSent() throws Exception {
        rider("13720001202", 0);
        ManuallyUnlockActivity activity = Robolectric.buildActivity(ManuallyUnlockActivity.class).setup().get();
        EditText bikeNo = activity.findViewById(R.id.bike_no);
        TextView tips = activity.findViewById(R.id.input_note);
        assertFalse(activity.findViewById(R.id.bn_sure).isEnabled());

        // Any non-empty input enables the button. Length is judged only on submission, where "12"
        // falls below the 4-8 digit range the tip gives.
        bikeNo.setText("12");
        assertTrue(activity.findViewById(R.id.bn_sure).isEnabled());
        assertEquals("车牌号一般为4-8位数字", tips.getText().toString());
        // The keyboard's Done action goes through the same submission check as the button, so it
        // shows the error toast and opens no progress dialog.
        bikeNo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());     // no request's progress

        bikeNo.setText("1234");
        assertEquals("温馨提示：若输错车牌号，将无法打开车锁", tips.getText().toString());
        // Clearing the field disables the button again and brings back the initial hint.
        bikeNo.setText("");
        assertFalse(activity.findViewById(R.id.bn_sure).isEnabled());
        assertEquals("输入车牌号，获取解锁码", tips.getText().toString());
    }
}
