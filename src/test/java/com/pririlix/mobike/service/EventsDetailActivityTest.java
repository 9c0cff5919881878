/*
 * Starts the event detail screen with a page address in the URL extra and checks that the web view
 * loaded exactly that address. The share button must be visible. Once the main looper has run the
 * pending transaction, tapping it must add a ShareDialog to the fragment manager.
 */
package com.pririlix.mobike.service;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsDetailActivityTest extends AppTest {

    @Test
    public void loadsTheEventPageAndShares() {
        String url = "https://www.baidu.com/";
        Intent intent = new Intent(app, EventsDetailActivity.class).putExtra(CM.URL, url);
        EventsDetailActivity activity = Robolectric.buildActivity(EventsDetailActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());

        View share = activity.findViewById(R.id.bn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        shadowOf(getMainLooper()).idle();
        boolean shown = false;
        // The loop passes if any fragment is a ShareDialog, whatever its position in the list.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) shown |= f instanceof ShareDialog;
        assertTrue(shown);
    }
}
