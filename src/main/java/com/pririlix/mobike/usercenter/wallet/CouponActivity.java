/*
 * Lists the user's coupons page by page. When started with the boolean extra "use" set, it also
 * lets the user pick one coupon and returns it to the caller. onRefresh and onLoadMoreRequested
 * set the refresh flag on callResult before request posts the page number and the user's token and
 * id to "/account/mycoupon". handleMessage parses the returned list into Coupon objects and passes
 * them to the adapter. firstRefresh is called once the adapter is attached.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.Coupon;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.SwipeActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 优惠券
 */
public class CouponActivity extends SwipeActivity implements RecyclerAdapter.OnLoadMoreListener {

    private RecyclerView mRecycler;
    /**
     * Shows only the expiry day, with no hour or minute.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private RecyclerAdapter<Coupon> adp;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        setupAppbar();
        getSupportActionBar().setTitle(R.string.my_coupon);
        mRecycler = $(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Read once and captured by the adapter. Without the extra it defaults to false, and rows
        // get no click listener.
        final boolean use = getIntent().getBooleanExtra("use", false);

        adp = new RecyclerAdapter<Coupon>(this, R.layout.item_coupon) {
            @Override
            protected void convert(BaseViewHolder helper, final Coupon item) {
                helper.setText(R.id.couponDesc, item.getCouponDesc());
                // invalidTime is formatted as epoch milliseconds.
                helper.setText(R.id.invalidTime, "有效期至 " + format.format(new Date(item.getInvalidTime())));
                helper.setText(R.id.couponValue, String.valueOf(item.getCouponValue()));

                if (use) {
                    // The listener is set each time a row is bound, so a click returns the coupon
                    // that row currently shows.
                    helper.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The caller reads "couponValue" and "couponId" from the result Intent
                            // when it receives RESULT_OK.
                            intent.putExtra("couponValue", item.getCouponValue());
                            intent.putExtra("couponId", item.getCouponId());
                            setResult(Activity.RESULT_OK, intent);
                            // Closing the screen right after setResult delivers the chosen coupon
                            // to the caller.
                            finish();
                        }
                    });
                }
            }
        };
        adp.setOnLoadMoreListener(this);
        mRecycler.setAdapter(adp);

        // Called after setAdapter, so the first page already has an adapter to fill.
        firstRefresh();
    }

    @Override
    public void onRefresh() {
        // While this flag is true, request sends page "1".
        callResult.setRefresh(true);
        request();
    }

    @Override
    public void onLoadMoreRequested() {
        // With the flag cleared, request sends adp.getPage() as the page number.
        callResult.setRefresh(false);
        request();
    }

    private VolleyRequest.RefreshCallResult callResult = new VolleyRequest.RefreshCallResult() {
        @Override
        public void handleMessage(JsonObject data) {
            if (data.get(CM.Code).getAsInt() == CM.SUCCESS) {
                List<Coupon> coupons = YUtils.fromJson(data.get(CM.Data), new TypeToken<List<Coupon>>() {
                }.getType());
                // Same paging rule as the consume list: a full page of PAGESIZE items signals
                // another page.
                adp.onLoadSuccess(coupons, DataHandler.isRefresh(data, isRefresh()), coupons.size() >= CM.PAGESIZE);
            } else {
                adp.onLoadError();
            }
            // Stops the refresh indicator on both success and failure.
            endRefresh();
        }
    };

    private void request() {
        User user = App.getInstance(this).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/account/mycoupon");
        map.put("currPage", (callResult.isRefresh() ? "1" : adp.getPage() + ""));
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        // Passes true where ConsumeDetailFragment passes isInit(); the refresh flag is the other
        // input to the cache mode.
        DataHandler.sendRequest(map, this, callResult, false, VolleyRequest.cacheMode(true, callResult.isRefresh()));
    }
}
