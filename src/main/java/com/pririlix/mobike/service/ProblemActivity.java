package com.pririlix.mobike.service;

import android.os.Bundle;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.WebActivity;
import com.pririlix.mobike.utils.CM;

/**
 * Web screen that loads the usage guide with the simple web layout on top of WebActivity.
 */
public class ProblemActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().putExtra(CM.URL, getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.SettingGuide, ""));
        getIntent().putExtra(CM.TITLE, getString(R.string.guide));
        setContentView(R.layout.simple_web_act);
    }
}
