package com.pririlix.mobike.service;

import android.os.Bundle;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.WebActivity;

/**
 * Web screen that only sets the simple web layout on top of WebActivity.
 */
public class ProblemActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_web_act);
    }
}
