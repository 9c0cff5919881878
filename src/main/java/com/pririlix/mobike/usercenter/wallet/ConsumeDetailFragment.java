/*
 * Shows the user's trip-payment records as a paged list inside a swipe-to-refresh fragment. A pull
 * to refresh or a scroll to the end sets the refresh flag on callResult and then calls request.
 * request posts the page number and the current user's token and id to "/account/consumeDetails".
 * handleMessage parses the data array into ConsumeDetail objects and hands them to the adapter.
 * The flag must be set before request runs, because request reads it to pick the page and
 * handleMessage passes it on to the adapter.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.SwipeFragment;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消费明细
 */
public class ConsumeDetailFragment extends SwipeFragment implements
        SwipeRefreshLayout.OnRefreshListener, RecyclerAdapter.OnLoadMoreListener {

    private RecyclerView recycler;
    private RecyclerAdapter<ConsumeDetail> adp;
    /**
     * Formats times as year-month-day hour:minute:second in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, before any view exists, so it survives view
        // recreation; onViewCreated only attaches it to each new RecyclerView.
        adp = new RecyclerAdapter<ConsumeDetail>(getContext(), R.layout.item_dealdetail) {
            @Override
            protected void convert(final BaseViewHolder helper, final ConsumeDetail item) {
                // Every row is labelled as a trip charge. convert reads only startTime and amount,
                // so status, bikeNo and endTime are parsed but never shown.
                helper.setText(R.id.deal_type, "行程消费");
                helper.setText(R.id.time, dateFormat.format(new Date(item.getStartTime())));
                // The amount is prefixed with a minus sign, so an amount of 2.5 shows as "-2.5".
                helper.setText(R.id.cost, "-" + item.getAmount());
            }
        };
        // Reaching the end of the list calls onLoadMoreRequested below.
        adp.setOnLoadMoreListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_recycler, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = $(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adp);
    }

    @Override
    public void onRefresh() {
        // While this flag is true, request asks for page "1".
        callResult.setRefresh(true);
        request();
    }

    @Override
    public void onLoadMoreRequested() {
        // With the flag cleared, request sends the adapter's current page number instead of 1.
        callResult.setRefresh(false);
        request();
    }

    /**
     * This is a field initializer, so it exists before onRefresh or onLoadMoreRequested can run,
     * even though it is declared below them.
     */
    private VolleyRequest.RefreshCallResult callResult = new VolleyRequest.RefreshCallResult() {
        @Override
        public void handleMessage(JsonObject data) {
            // Any code other than CM.SUCCESS counts as a failed load, and the adapter is put into
            // its error state instead of receiving data.
            if (data.get(CM.Code).getAsInt() == CM.SUCCESS) {
                List<ConsumeDetail> details = YUtils.fromJson(data.get(CM.Data), new TypeToken<List<ConsumeDetail>>() {
                }.getType());
                // More pages are assumed when the server returns a full page of PAGESIZE items; a
                // shorter page ends paging.
                adp.onLoadSuccess(details, DataHandler.isRefresh(data, isRefresh()), details.size() >= CM.PAGESIZE);
            } else {
                adp.onLoadError();
            }
            // Runs on both success and error, so the refresh indicator stops either way.
            endRefresh();
        }
    };

    private void request() {
        // Needs a current user; its token and user id are sent with every page request.
        User user = App.getInstance(getContext()).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/account/consumeDetails");
        map.put("currPage", (callResult.isRefresh() ? "1" : adp.getPage() + ""));
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        // The cache mode is chosen from isInit() and the refresh flag, while CouponActivity passes
        // true in place of isInit().
        DataHandler.sendRequest(map, getContext(), callResult, false, VolleyRequest.cacheMode(isInit(), callResult.isRefresh()));
    }

    /**
     * Holds one record from the response's data array, as filled by YUtils.fromJson. startTime is
     * formatted as epoch milliseconds.
     */
    private class ConsumeDetail {
        private float amount;

        private String bikeNo;

        private long endTime;

        private long startTime;

        private int status;


        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public String getBikeNo() {
            return bikeNo;
        }

        public void setBikeNo(String bikeNo) {
            this.bikeNo = bikeNo;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
