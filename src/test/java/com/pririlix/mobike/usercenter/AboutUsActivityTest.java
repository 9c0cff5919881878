/*
 * Opens the about screen and checks that its version line reads "current version number:" followed
 * by 1.0.
 */
package com.pririlix.mobike.usercenter;

import android.widget.TextView;

import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AboutUsActivityTest extends AppTest {

    @Test
    public void showsTheVersionName() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("当前版本号：1.0", ((TextView) activity.findViewById(R.id.version_name)).getText().toString());
    }
}
