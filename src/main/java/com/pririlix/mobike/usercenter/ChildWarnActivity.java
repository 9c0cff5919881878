/*
 * Shows the child-riding warning title and text stored in the CM.Prefer preferences under
 * CM.app_warning_title and CM.app_warning.
 */
package com.pririlix.mobike.usercenter;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.CM;

/**
 * 儿童骑行提醒：显示/home/systemOptions下发的提醒标题和内容
 */
public class ChildWarnActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_warn_act);
        setupAppbar();
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // Missing keys default to empty strings, so the screen shows blank text instead of
        // failing.
        fillText(R.id.warn_title, sp.getString(CM.app_warning_title, ""));
        fillText(R.id.warn_content, sp.getString(CM.app_warning, ""));
    }
}
