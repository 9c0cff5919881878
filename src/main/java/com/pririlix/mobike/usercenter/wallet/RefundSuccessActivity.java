/*
 * Shows the refunded deposit, then clears the deposit stored on the cached user.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.ui.BaseActivity;

/**
 * 退款成功
 */
public class RefundSuccessActivity extends BaseActivity {

    private TextView refundFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = App.getInstance(this).getCurrentUser();

        setContentView(R.layout.activity_refund_success);
        setupAppbar();

        refundFee = $(R.id.refund_fee);
        // The amount is shown before it is zeroed, so the screen displays the refunded value.
        refundFee.setText("￥" + user.getDepositAmount());
        user.setDepositAmount(0.0);
        App.getInstance(this).cacheUser();
    }

    /**
     * Closes the screen for whichever view is wired to this handler.
     */
    public void onClick(View view) {
        finish();
    }
}
