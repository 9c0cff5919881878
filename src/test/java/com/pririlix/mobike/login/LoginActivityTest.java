package com.pririlix.mobike.login;

import android.content.Intent;
import android.widget.EditText;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    @Test
    public void phoneAndTheSentCodeLogIn() throws Exception {
        final String phone = "13900000001";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
        activity.findViewById(R.id.getCode_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCode(phone) != null;
            }
        });
        ((EditText) activity.findViewById(R.id.verifyCode_edit)).setText(server.lastCode(phone));
        activity.findViewById(R.id.checkPhone_btn).performClick();

        Intent next = waitForStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.getUser_2().isLogIn());
        assertEquals(phone, app.getUser_2().getMobile());
    }
}
