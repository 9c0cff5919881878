/*
 * Checks the invitation screen. The test waits until the preferences hold the invite setting after
 * the login screen opens, then writes a city price of 1.5 per 60 minutes by hand. The invite
 * screen must then load the invitation page under the backend base and state the charging rule.
 * Choosing the first share platform must show the "share failed" toast.
 */
package com.pririlix.mobike.usercenter;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.login.LoginActivity;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InviteActivityTest extends AppTest {

    @Test
    public void showsTheInvitationPageAndRuleAndSharesIt() throws Exception {
        final SharedPreferences sp = app.getSharedPreferences(CM.Prefer, 0);
        // the login screen saves the options of /home/systemOptions; the city's pricing as /home/cityOptions would
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sp.contains(CM.SettingInvite);
            }
        });
        // With 1.5 and 60 minutes, the rule reads 1.5 yuan per hour, with any part of an hour
        // charged as a whole hour.
        sp.edit().putFloat(CM.UnitPrice, 1.5f).putInt(CM.UnitMinute, 60).commit();

        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals(BackendServer.BASE + "/page/invitation", shadowOf(web).getLastLoadedUrl());
        assertEquals("1.5元/小时（不满一小时的部分按一小时收费）",
                ((TextView) activity.findViewById(R.id.charging_rule)).getText().toString());

        activity.findViewById(R.id.share).performClick();
        // Running pending transactions makes the share dialog a listed fragment before the search.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShareDialog share = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareDialog) share = (ShareDialog) f;
        }
        GridView platforms = (GridView) share.getDialog().findViewById(R.id.share_grid);
        // The item is clicked with a null view, so only the grid's item listener handles it.
        platforms.performItemClick(null, 0, 0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
