/*
 * Shows the invite screen: it reads the invite link and the billing unit (price and minutes) from
 * the private preferences file. A share button opens a share dialog for that link, and the billing
 * rule is written out as a Chinese sentence.
 */
package com.pririlix.mobike.usercenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.ShareContent;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.ui.WebActivity;
import com.pririlix.mobike.utils.CM;

/**
 * 分享邀请界面
 */
public class InviteActivity extends WebActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // An empty string is the default when no invite link is saved; it is still passed to the
        // intent and the share dialog.
        final String url = sp.getString(CM.SettingInvite, "");
        // Without saved settings the rule uses 0.5 per 30 minutes.
        float unitPrice = sp.getFloat(CM.UnitPrice, .5f);
        int unitMinute = sp.getInt(CM.UnitMinute, 30);
        getIntent().putExtra(CM.URL, url);
        setContentView(R.layout.invite_act);
        setupAppbar();
        showView(R.id.bn_share, false);

        $(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View v) {
                ShareContent sc = new ShareContent(url, getString(R.string.app_name) + " 绿色出行", getString(R.string.app_name) + " 绿色出行");
                ShareDialog.newInstance(sc).show(getSupportFragmentManager(), null);
            }
        });

        TextView chargingRule = $(R.id.charging_rule);
        String hour;
        // 30 and 60 minutes get the Chinese words for "half" and "one"; any other value becomes
        // hours, e.g. 90 gives "1.5".
        switch (unitMinute) {
            case 30:
                hour = "半";
                break;
            case 60:
                hour = "一";
                break;
            default: hour = String.valueOf(unitMinute / 60f);
        }
        // For 60 minutes the unit word is left out so the rate reads "/小时". Example: price 0.5 and
        // 30 minutes give "0.5元/半小时（不满半小时的部分按半小时收费）".
        String text = unitPrice + "元" + "/" + (unitMinute == 60 ? "" : hour) + "小时（不满" + hour + "小时的部分按" + hour + "小时收费）";
        chargingRule.setText(text);
    }

}
