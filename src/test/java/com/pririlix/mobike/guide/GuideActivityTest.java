/*
 * Follows the first run: a fresh splash opens GuideActivity, whose three-page pager has an enter
 * button on its last page. Pressing it starts LoginActivity and finishes the guide, and after that
 * the splash goes straight to login.
 */
package com.pririlix.mobike.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;
import com.pririlix.mobike.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends AppTest {

    @Test
    public void leavingTheGuideOpensLoginAndTheNextStartSkipsIt() {
        assertEquals(GuideActivity.class.getName(), SplashActivityTest.splashOpens(app));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping to the last page without animation and idling the looper lets the pager lay out
        // its children. Only the child whose enter button is visible is taken, because
        // neighbouring pages may stay attached.
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        View enter = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_enter);
            if (button.getVisibility() == View.VISIBLE) enter = button;
        }
        enter.performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals(LoginActivity.class.getName(), SplashActivityTest.splashOpens(app));
    }
}
