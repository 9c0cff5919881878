/*
 * Shows an event page on top of WebActivity and adds a share button. Each click builds a fixed
 * ShareContent from a web address and two text fields and opens ShareDialog with it.
 */
package com.pririlix.mobike.service;

import android.os.Bundle;
import android.view.View;

import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.ShareContent;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.ui.WebActivity;

public class EventsDetailActivity extends WebActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_act);
        setupAppbar();
        showView(R.id.bn_share, true);
        $(R.id.bn_share).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        ShareContent sc = new ShareContent("https://www.baidu.com/", ":", "");
        // A new dialog is made on every click, and it is shown with a null tag, so it cannot be
        // looked up by tag later.
        ShareDialog.newInstance(sc).show(getSupportFragmentManager(), null);
    }
}
