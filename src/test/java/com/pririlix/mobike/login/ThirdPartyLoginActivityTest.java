/*
 * Runs the bind-a-phone step that follows a third-party sign-in. The activity starts with the
 * extras LoginActivity passes on, and the user requests and enters the code the backend `server`
 * sent. The test then checks that home opens, the result is RESULT_OK, the app user carries the
 * phone and the nickname from the extras, and the backend stores the binding.
 */
package com.pririlix.mobike.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdPartyLoginActivityTest extends AppTest {

    @Test
    public void bindingAPhoneWithTheSentCodeLogsTheWeChatUserIn() throws Exception {
        final String phone = "13900000004";
        // the extras LoginActivity.checkwxqqbind hands on when /user/wxqqlogin answers isBind 0
        Intent intent = new Intent(app, ThirdPartyLoginActivity.class)
                .putExtra("openId", "union-4").putExtra("nickName", "骑行者")
                .putExtra("imageUrl", BackendServer.BASE + "/img/head.png").putExtra("method", "wx");
        ThirdPartyLoginActivity activity = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
        activity.findViewById(R.id.getCode_btn).performClick();
        // Polls until the server has issued a code for this phone, since the code request
        // completes asynchronously.
        waitFor(() -> server.lastCode(phone) != null);
        ((EditText) activity.findViewById(R.id.verifyCode_edit)).setText(server.lastCode(phone));
        activity.findViewById(R.id.checkPhone_btn).performClick();

        assertEquals(MainActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(app.getCurrentUser().isLogIn());
        assertEquals(phone, app.getCurrentUser().getMobile());
        assertEquals("骑行者", app.getCurrentUser().getNickname());
        // Server state is read under the server's monitor. The binding key joins the method and
        // openId extras, so "wx" and "union-4" give "wx:union-4", which must map to the id of the
        // user with this phone.
        synchronized (server) {
            assertEquals(backendUser(phone).userId, server.store.bindings.get("wx:union-4"));
        }
    }
}
