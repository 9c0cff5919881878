/*
 * Shows a two-tab screen with consumption and recharge records, one fragment per tab, labelled
 * from titles.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.BaseActivity;

/**
 * 交易明细
 */
public class DealDetailActivity extends BaseActivity {

    /**
     * The array's order fixes the tab order and its length fixes the tab count. Index 0 must stay
     * the consumption tab because getItem maps position 0 to ConsumeDetailFragment.
     */
    private String[] titles = {"消费明细", "充值明细"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealdetail);
        setupAppbar();
        TabLayout tab = $(R.id.tab);
        ViewPager pager = $(R.id.pager);
        pager.setAdapter(new DealAdapter(getSupportFragmentManager()));
        // Links the tabs to the pager, so tab labels come from getPageTitle and selecting a tab
        // switches the page.
        tab.setupWithViewPager(pager);
    }

    private class DealAdapter extends FragmentPagerAdapter {

        public DealAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Any position other than 0 yields a recharge list. FragmentPagerAdapter calls this
            // only when no fragment exists yet for that position.
            return position == 0 ? new ConsumeDetailFragment() : new RechargeDetailFragment();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
