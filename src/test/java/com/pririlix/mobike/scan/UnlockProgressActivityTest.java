package com.pririlix.mobike.scan;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnlockProgressActivityTest extends AppTest {

    /** moves the clock on a frame at a time */
    private static void runFor(long millis) {
        for (long t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The screen only counts to 100% in four seconds: it reads no unlock result and goes nowhere. */
    @Test
    public void countsToAHundredPercentInFourSeconds() {
        // frames only as the clock is moved on (else showing the screen runs the whole animation)
        ShadowChoreographer.setPaused(true);
        UnlockProgressActivity activity = Robolectric.buildActivity(UnlockProgressActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.progress_text);
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.unlock_progress);

        runFor(2000);
        int half = bar.getProgress();
        assertTrue(String.valueOf(half), half >= 45 && half <= 55);
        assertEquals("开锁中" + half + "%", text.getText().toString());

        runFor(2100);
        assertEquals("开锁中100%", text.getText().toString());
        assertEquals(100, bar.getProgress());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
