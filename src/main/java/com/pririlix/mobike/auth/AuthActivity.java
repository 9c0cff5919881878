package com.pririlix.mobike.auth;

import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.databinding.ActivityAuthBinding;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.ActivityUtils;
import com.pririlix.mobike.utils.CM;

/**
 * Hosts the verification flow and picks the first fragment from the safety fee setting and the
 * user's fee state.
 */
public class AuthActivity extends BaseActivity {

    private Toolbar tb;
    private boolean showSafeBar;
    private User user;
    public ActivityAuthBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_auth);
        setupAppbar();
        user = App.getInstance(this).getCurrentUser();
        mBinding.setIsDeposit(user.isDeposit());
        SharedPreferences sp = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // A stored fee of 0, including when no value is saved, means no fee is required.
        float safeFee = sp.getFloat(CM.SafetyFee, 0);
        // The safety fee bar shows only when a fee is required and this user has not paid it.
        if (safeFee > 0 && user.getSafetyFee() == 0)
            showSafeBar = true;
        mBinding.setShowSafeBar(showSafeBar);
        tb = $(R.id.toolbar);
        // Without the fee bar and without a deposit the title says pay_pledge: the deposit page
        // comes first. A required fee that is already paid goes straight to real name
        // verification; an unpaid one shows the fee page unless the user is already marked safe.
        if (!showSafeBar && !user.isDeposit())
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), PledgeFragment.newInstance(), R.id.inner_page);
        else if (safeFee > 0)
            if (user.getSafetyFee() > 0) {
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), AuthFragment.newInstance(), R.id.inner_page);
            } else {
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), user.isSafe()?AuthFragment.newInstance():SafeFeeFragment.newInstance(), R.id.inner_page);
            }
        else
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), AuthFragment.newInstance(), R.id.inner_page);
    }


}
