/*
 * Checks nickname editing. A valid name saved from the edit screen finishes it with a success
 * toast, updates both the local and the backend user, and sends a user refresh as the last
 * broadcast. Invalid names each get their own toast and send nothing: empty, one character,
 * seventeen characters, and a name with a space and a punctuation mark. No progress dialog
 * appears, the screen stays open, and the nickname keeps its default starting with the phone's
 * first three digits and four stars.
 */
package com.pririlix.mobike.usercenter;

import android.content.Intent;
import android.widget.EditText;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditNameActivityTest extends AppTest {

    @Test
    public void aSavedNicknameReachesUserAndBackend() throws Exception {
        final String phone = "13900004101";
        login(phone);
        final EditNameActivity activity = Robolectric.buildActivity(EditNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("骑行者_1");
        activity.findViewById(R.id.save).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        assertEquals("骑行者_1", app.getCurrentUser().getNickname());
        synchronized (server) {
            assertEquals("骑行者_1", backendUser(phone).nickname);
        }
        // The refresh must be the newest broadcast, so it is read from the end of the list.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(CM.REFRESH_USER, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void badNicknamesAreToldAndNotSent() {
        login("13900004102");
        EditNameActivity activity = Robolectric.buildActivity(EditNameActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.name_edit);
        // The cases bracket the length rules: one character is under the minimum of two, and the
        // 17-letter name is over the maximum of 16.
        String[][] cases = {
                {"", "昵称不能为空"},
                {"骑", "昵称长度不能小于2位"},
                {"abcdefghijklmnopq", "昵称长度不能大于16位"},
                {"骑行 者!", "昵称带有非法字符"},
        };
        for (String[] c : cases) {
            name.setText(c[0]);
            activity.findViewById(R.id.save).performClick();
            // The input is passed as the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // a request would have shown the progress dialog
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        assertTrue(app.getCurrentUser().getNickname().startsWith("139****"));
    }
}
