/*
 * Builds the event list on SwipeActivity. The adapter is created first, then the list gets
 * padding, a drawable divider and the adapter, and four rows are added. Each row's click sends a
 * fixed web address in a Bundle to EventsDetailActivity. A refresh ends at once and leaves the
 * rows as they are.
 */
package com.pririlix.mobike.service;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.SwipeActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.LinearDivider;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

/**
 * Event list with pull-to-refresh. The rows are fixed placeholder strings, and a row click opens
 * the event page.
 */
public class EventsActivity extends SwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_act);
        setupAppbar();
        adp = new RecyclerAdapter<String>(this, R.layout.list_events) {
            @Override
            protected void convert(BaseViewHolder helper, final String item) {
                // convert binds only the click and writes the item string to no view. Because the
                // address is fixed, every row opens the same page.
                helper.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The address goes under the CM.URL key of the Bundle passed to the detail
                        // screen, which is a WebActivity.
                        bundle.putString(CM.URL, "https://www.baidu.com/");
                        YUtils.startActivity(EventsActivity.this, EventsDetailActivity.class, bundle);
                    }
                });
            }
        };
        RecyclerView reView = $(R.id.recycler);
        // setPadding takes raw pixels, not dp, so the 30-pixel inset looks smaller on denser
        // screens.
        reView.setPadding(30, 30, 30, 30);
        reView.setLayoutManager(new LinearLayoutManager(this));
        LinearDivider divider = new LinearDivider(this, 0, 0);
        divider.setDivider(getResources().getDrawable(R.drawable.events_divider), 0, 0, 0);
        reView.addItemDecoration(divider);
        reView.setAdapter(adp);
        adp.add(":");
        adp.add(":");
        adp.add(":");
        adp.add(":");
    }

    private RecyclerAdapter<String> adp;

    @Override
    public void onRefresh() {
        // Ends the refresh right away without reloading anything.
        endRefresh();
    }

}
