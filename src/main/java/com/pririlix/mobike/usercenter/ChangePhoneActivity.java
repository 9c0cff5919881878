/*
 * Shows the user's current mobile number. Tapping the button opens CheckNewPhoneActivity and
 * closes this screen.
 */
package com.pririlix.mobike.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.YUtils;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        setupAppbar();

        TextView textView= $(R.id.your_phone_num);
        final Button changePhone= $(R.id.change_phone_btn);
        // getCurrentUser never returns null: with no saved user the number shows as "null".
        textView.setText("您当前的手机号码是"+App.getInstance(this).getCurrentUser().getMobile());
        changePhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        YUtils.startActivity(this,CheckNewPhoneActivity.class);

        // Finishing here takes this screen off the back stack, so going back from the next screen
        // skips it.
        finish();

    }
}
