/*
 * Tests the profile screen. Each test logs a phone in and builds the screen, drives it through
 * taps on profile rows and on the latest list dialog, then reads the values from TextViews inside
 * those rows and from the backend's user record. Four cases are covered: the shown profile, an
 * avatar picked, cropped and uploaded, a chosen sex saved on both sides, and logout clearing the
 * local and backend login before the login screen opens in a new, cleared task.
 */
package com.pririlix.mobike.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.login.LoginActivity;
import com.pririlix.mobike.pickphoto.PickPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterActivityTest extends AppTest {

    /**
     * Logs in before building, so the screen opens for that user.
     */
    private UserCenterActivity open(String mobile) {
        login(mobile);
        return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    /** the value a profile row shows (the bound TextView at that index of the row) */
    private static String row(Activity activity, int rowId, int index) {
        // The index differs per row: the nickname, sex and phone rows hold their value at 1, the
        // auth row at 2.
        return ((TextView) ((ViewGroup) activity.findViewById(rowId)).getChildAt(index)).getText().toString();
    }

    /** taps an item of the list dialog the screen shows last */
    private static void pick(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.select_dialog_listview);
        // The position is passed as both position and id, and the view is null, so the click rests
        // on the list's item listener alone.
        list.performItemClick(null, position, position);
    }

    @Test
    public void showsTheProfile() throws Exception {
        Store.User u;
        synchronized (server) {
            // The user is made directly in the backend with a nickname, sex 1, the verified flag
            // and a token, and relogin then signs the app in as that user.
            u = server.store.newUser("13900004001");
            u.nickname = "骑行者";
            u.sex = 1;
            u.verified = true;
            u.token = "token-13900004001";
        }
        relogin(u);
        final UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The wait ends once the nickname row has text, which the reads below need.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(activity, R.id.nickname, 1).length() > 0;
            }
        });
        assertEquals("骑行者", row(activity, R.id.nickname, 1));
        // Sex 1 shows as female; in the sex test, choice 0 shows as male and is stored as 0.
        assertEquals("女", row(activity, R.id.sex, 1));
        assertEquals("13900004001", row(activity, R.id.phone, 1));
        // The verified flag shows as "verified" in the third child of the auth row.
        assertEquals("已认证", row(activity, R.id.auth, 2));
    }

    @Test
    public void aPickedPhotoBecomesTheAvatar() throws Exception {
        final String phone = "13900004002";
        UserCenterActivity activity = open(phone);
        activity.findViewById(R.id.user_head).performClick();
        pick(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is started with a crop action, whose string is checked as it stands.
        assertEquals("customactioncrophoto", picker.getAction());

        File image = new File(activity.getCacheDir(), "cropped.png");
        FileOutputStream out = new FileOutputStream(image);
        // A 600×600 PNG is written as the cropped result, yet the stored upload must be typed
        // image/jpeg.
        Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getCurrentUser().getImageUrl().length() > 0;
            }
        });
        synchronized (server) {
            assertEquals(backendUser(phone).imageUrl, app.getCurrentUser().getImageUrl());
            // The upload key is whatever follows "/files/" in the avatar URL.
            String name = app.getCurrentUser().getImageUrl().replaceFirst(".*/files/", "");
            assertEquals("image/jpeg", server.store.uploads.get(name).type);
        }
        // After the avatar change, the screen must have set RESULT_OK as its own result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theChosenSexIsSavedAndShown() throws Exception {
        final String phone = "13900004003";
        final UserCenterActivity activity = open(phone);
        activity.findViewById(R.id.sex).performClick();
        pick(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(activity, R.id.sex, 1).equals("男");
            }
        });
        synchronized (server) {
            assertEquals(0, backendUser(phone).sex);
        }
        assertEquals(0, app.getCurrentUser().getSex());
    }

    @Test
    public void loggingOutOpensLoginInAClearTask() throws Exception {
        final String phone = "13900004004";
        UserCenterActivity activity = open(phone);
        activity.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // The positive button of the confirm dialog starts the logout.
        confirm.getDialog().findViewById(R.id.positive).performClick();

        Intent next = waitForStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, so both
        // flags are checked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(app.getCurrentUser().isLogIn());
        synchronized (server) {
            // Logout must also clear the token on the backend, not only on the app.
            assertNull(backendUser(phone).token);
        }
    }
}
