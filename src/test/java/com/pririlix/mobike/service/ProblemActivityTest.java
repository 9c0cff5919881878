/*
 * Opens the problem-help screen with no extras and without setting a guide address. Its web view
 * must exist but must have loaded no URL.
 */
package com.pririlix.mobike.service;

import android.webkit.WebView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProblemActivityTest extends AppTest {

    @Test
    public void theProblemHelpOpensWithoutAUrl() {
        // UnlockCodeActivity's bn_problem starts it with no extras
        ProblemActivity activity = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.web_view);
        assertNotNull(page);
        assertNull(shadowOf(page).getLastLoadedUrl());
    }
}
