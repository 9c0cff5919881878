/*
 * Times the splash screen's handoff by advancing the main looper's clock. opensAfter runs the
 * clock to one millisecond before the expected moment and checks that nothing has started. It then
 * advances that last millisecond and reads which screen was started. With it the tests show three
 * things: the guide appears on a first start or when the saved version code differs; the guide is
 * skipped once marked seen; and a location fix cuts the wait to one second and stores the fix on
 * the current user.
 */
package com.pririlix.mobike.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.pririlix.mobike.App;
import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.login.LoginActivity;
import com.pririlix.mobike.utils.CM;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /** Opens the splash as the launcher does for a user who allowed locating, lets its 5 s wait
     *  for a location fix run out, and returns the class of the screen it opens. */
    static String splashOpens(App app) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the launcher intent ensures the splash is opened the way a real start opens it.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return opensAfter(app, launch, 5000);
    }

    /** Opens the splash; nothing is opened until millis have passed, then returns what it opens. */
    private static String opensAfter(App app, Intent intent, long millis) {
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Time already spent in setup is subtracted. If setup took 200 ms of a 5000 ms wait, the
        // looper idles 4799 ms, leaving exactly 1 ms before the deadline.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(start + millis - 1 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartOpensTheGuideThenLoginOnceGuided() {
        assertEquals(GuideActivity.class.getName(), splashOpens(app));
        prefs().edit().putBoolean("app_guided", true).apply();
        assertEquals(LoginActivity.class.getName(), splashOpens(app));
    }

    @Test
    public void aNewVersionCodeShowsTheGuideAgain() {
        // A saved code of 0 differs from the app's. The splash answers by showing the guide again,
        // saving code 1 and clearing the guided flag.
        prefs().edit().putBoolean("app_guided", true).putInt("app_version_code", 0).apply();
        assertEquals(GuideActivity.class.getName(), splashOpens(app));
        assertEquals(1, prefs().getInt("app_version_code", -1));
        assertFalse(prefs().getBoolean("app_guided", true));
    }

    @Test
    public void aLocationFixEndsTheWaitAfterOneSecond() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        // Simulating the fix before the splash opens is what lets the test expect the handoff at
        // 1000 ms instead of 5000 ms.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        prefs().edit().putBoolean("app_guided", true).putInt("app_version_code", 1).apply();

        assertEquals(LoginActivity.class.getName(), opensAfter(app, new Intent(), 1000));
        assertEquals("39.9087", app.getCurrentUser().getLatitude());
        assertEquals("116.3975", app.getCurrentUser().getLongitude());
    }
}
