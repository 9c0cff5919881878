/*
 * Drives LoginActivity under Robolectric against the backend `server` from AppTest. It covers the
 * phone-and-code login, the redirect of a user who is already logged in, the refused WeChat
 * sign-in, the protocol link and the rules that enable the two buttons. Each test builds a fresh
 * activity with setup(). It reads the outcome from the app's current user, the next started
 * intent, the latest toast or the codes the server recorded.
 */
package com.pririlix.mobike.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.ui.WebActivity;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void phoneAndTheSentCodeLogIn() throws Exception {
        final String phone = "13900000001";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
        activity.findViewById(R.id.getCode_btn).performClick();
        // The code request completes asynchronously, so the test polls the server until it holds a
        // code for this phone, and then types exactly that code.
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
        // Both the login flag and the stored mobile are checked, so a login that opened home
        // without recording this phone would still fail.
        assertTrue(app.getCurrentUser().isLogIn());
        assertEquals(phone, app.getCurrentUser().getMobile());
    }

    @Test
    public void aLoggedInUserGoesStraightHome() {
        // login() runs before the activity is built, so the redirect happens during setup()
        // itself. The next started activity is already MainActivity and the login screen is
        // finishing without any input.
        login("13900000002");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatSignInIsRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.wechat_btn).performClick();
        // The toast is posted to the main looper, so the looper is idled before the latest toast
        // text is read, and the user must still be logged out.
        shadowOf(getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getCurrentUser().isLogIn());
    }

    @Test
    public void theProtocolLinkOpensTheAgreementTheServerNames() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final SharedPreferences prefs = app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        // The click waits until the preferences hold a CM.UserPolicy entry, because the page it
        // opens must be the address the server gave, BASE + "/page/policy".
        waitFor(() -> prefs.contains(CM.UserPolicy));
        activity.findViewById(R.id.protocol).performClick();

        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The started intent is replayed into a real WebActivity, so the assertion checks the URL
        // its WebView actually loaded.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.web_view);
        assertEquals(BackendServer.BASE + "/page/policy", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void shortPhoneOrCodeKeepsTheButtonsOff() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.phone_edit);
        EditText code = (EditText) activity.findViewById(R.id.verifyCode_edit);
        View getCode = activity.findViewById(R.id.getCode_btn);
        View check = activity.findViewById(R.id.checkPhone_btn);
        assertFalse(getCode.isEnabled());
        // Traced thresholds: "1390000000" (10 digits) leaves the code button off, "13900000003"
        // (11 digits) turns it on, and clearing the field turns it off again.
        phone.setText("1390000000");
        assertFalse(getCode.isEnabled());
        phone.setText("13900000003");
        assertTrue(getCode.isEnabled());
        phone.setText("");
        assertFalse(getCode.isEnabled());

        phone.setText("13900000003");
        // The code-length rule is checked after a code was requested: "123" keeps the check button
        // off and "1234" turns it on.
        getCode.performClick();
        code.setText("123");
        assertFalse(check.isEnabled());
        code.setText("1234");
        assertTrue(check.isEnabled());
    }
}
