/*
 * Tests the two-step phone change. The current phone is shown locked, a code sent to it is
 * verified, and then the field opens empty for a new phone whose own code completes the change.
 * typeSentCode clears the server's last code for a phone, taps get-code, waits for a fresh code
 * and types it in. verifyOldPhone runs the first step and waits until the phone field is enabled
 * again. The first test enters through the change-phone screen and checks the new phone on both
 * the app user and the backend. The second test checks when the get-code and submit buttons become
 * enabled.
 */
package com.pririlix.mobike.usercenter;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckNewPhoneActivityTest extends AppTest {

    private static EditText edit(CheckNewPhoneActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** asks a code for the phone shown and types it in */
    private void typeSentCode(CheckNewPhoneActivity activity, final String phone) throws Exception {
        synchronized (server) {
            // Removing the old entry first means the wait below ends only on a code sent by this
            // tap, not on one left over from an earlier step.
            server.store.lastCodes.remove(phone);
        }
        activity.findViewById(R.id.getCode_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // lastCode is read outside the lock on each poll, so the wait spins until the
                // backend has stored a code.
                return server.lastCode(phone) != null;
            }
        });
        edit(activity, R.id.verifyCode_edit).setText(server.lastCode(phone));
    }

    /** the first step: the code sent to the current phone is verified, the form opens for a new phone */
    private void verifyOldPhone(final CheckNewPhoneActivity activity, String phone) throws Exception {
        assertEquals(phone, edit(activity, R.id.phone_edit).getText().toString());
        assertFalse(edit(activity, R.id.phone_edit).isEnabled());
        typeSentCode(activity, phone);
        activity.findViewById(R.id.change_phone_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit(activity, R.id.phone_edit).isEnabled();
            }
        });
        assertEquals("", edit(activity, R.id.phone_edit).getText().toString());
    }

    @Test
    public void changesThePhoneAfterCheckingBoth() throws Exception {
        final String oldPhone = "13900004201", newPhone = "13900004299";
        login(oldPhone);
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        assertEquals("您当前的手机号码是" + oldPhone, ((TextView) change.findViewById(R.id.your_phone_num)).getText().toString());
        change.findViewById(R.id.change_phone_btn).performClick();
        // The change screen hands off to the check screen and finishes itself.
        Intent next = waitForStartedActivity();
        assertEquals(CheckNewPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(change.isFinishing());

        final CheckNewPhoneActivity activity = Robolectric.buildActivity(CheckNewPhoneActivity.class, next).setup().get();
        verifyOldPhone(activity, oldPhone);
        edit(activity, R.id.phone_edit).setText(newPhone);
        typeSentCode(activity, newPhone);
        activity.findViewById(R.id.change_phone_btn).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("更改手机号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(newPhone, app.getCurrentUser().getMobile());
        synchronized (server) {
            // The backend user is looked up by the app user's id, so the id stays the same while
            // the mobile changes.
            assertEquals(newPhone, server.store.users.get(app.getCurrentUser().getUserId()).mobile);
        }
    }

    @Test
    public void shortPhonesAndCodesKeepTheButtonsDisabled() throws Exception {
        final String phone = "13900004202";
        login(phone);
        CheckNewPhoneActivity activity = Robolectric.buildActivity(CheckNewPhoneActivity.class).setup().get();
        TextView getCode = (TextView) activity.findViewById(R.id.getCode_btn);
        TextView submit = (TextView) activity.findViewById(R.id.change_phone_btn);
        EditText code = edit(activity, R.id.verifyCode_edit);

        code.setText("1234");
        assertFalse("no code sent yet", submit.isEnabled());
        getCode.performClick();
        code.setText("123");
        // Once a code has been requested, three digits leave submit disabled and four enable it.
        assertFalse(submit.isEnabled());
        code.setText("1234");
        assertTrue(submit.isEnabled());

        // The code is emptied before the first step, so submit starts the new phone's part
        // disabled.
        code.setText("");
        verifyOldPhone(activity, phone);
        EditText phoneEdit = edit(activity, R.id.phone_edit);
        // Ten digits, or eleven digits starting with 2, keep get-code disabled; eleven digits
        // starting with 1 enable it.
        phoneEdit.setText("1390000429");
        assertFalse(getCode.isEnabled());
        phoneEdit.setText("23900004290");
        assertFalse(getCode.isEnabled());
        phoneEdit.setText("13900004290");
        assertTrue(getCode.isEnabled());
        code.setText("1234");
        assertFalse("no code sent to the new phone", submit.isEnabled());
    }
}
