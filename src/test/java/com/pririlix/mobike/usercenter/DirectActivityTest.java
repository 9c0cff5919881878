/*
 * Saves a guide address into the settings preferences and opens the how-to-use screen. That screen
 * must load the address in its web view under the title "user guide".
 */
package com.pririlix.mobike.usercenter;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DirectActivityTest extends AppTest {

    @Test
    public void theHowToUsePageLoadsTheGuideUrlUnderItsTitle() {
        String url = BackendServer.BASE + "/page/guide";
        // as /home/systemOptions leaves it
        app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).edit().putString(CM.SettingGuide, url).apply();
        // The screen is built only after the preference is written, because its URL is checked
        // straight after setup.
        DirectActivity activity = Robolectric.buildActivity(DirectActivity.class).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("用户指南", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
