/*
 * Shows a web page whose URL is read from shared preferences under CM.SettingGuide, defaulting to
 * an empty string, with the guide title.
 */
package com.pririlix.mobike.usercenter;

import android.os.Bundle;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.WebActivity;
import com.pririlix.mobike.utils.CM;

public class DirectActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are put on this activity's own intent, before setContentView and setupAppbar
        // run.
        getIntent().putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.SettingGuide, ""));
        getIntent().putExtra(CM.TITLE, getString(R.string.guide));

        setContentView(R.layout.simple_web_act);
        setupAppbar();

    }

}
