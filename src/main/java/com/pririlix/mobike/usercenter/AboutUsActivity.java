/*
 * Shows the about screen: two labelled item rows, each with text set into its right-hand tvRight
 * view, and the app's version name from VersionUtils.
 */
package com.pririlix.mobike.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.VersionUtils;
import com.pririlix.mobike.widget.NormalItemView;

public class AboutUsActivity extends BaseActivity {

    private NormalItemView wechatSer;
    private NormalItemView officialWeb;
    private TextView version_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        setupAppbar();
        wechatSer = findViewById(R.id.wechat_service);
        officialWeb = findViewById(R.id.official_web);
        version_name = findViewById(R.id.version_name);
        wechatSer.setInitItemView(R.string.wechat_service, false, true, null);
        officialWeb.setInitItemView(R.string.official_web, false, false, null);
        // The version name follows a fixed label that reads as "current version number".
        version_name.setText("当前版本号：" + VersionUtils.getAppVersionName(this));


       ((TextView)wechatSer.findViewById(R.id.tvRight)).setText("demo_account");
        ((TextView)officialWeb.findViewById(R.id.tvRight)).setText("www.company.example");
    }
}
