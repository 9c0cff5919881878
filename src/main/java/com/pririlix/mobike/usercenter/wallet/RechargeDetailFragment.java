/*
 * Shows the user's recharge history as a paged list with pull-to-refresh and load-more. onRefresh
 * and onLoadMoreRequested set the refresh flag on the shared callResult and then call request.
 * request asks /account/rechargeDetails for page 1 or the adapter's current page. callResult
 * parses the returned data into RechargeDetail items and hands them to the adapter, which renders
 * each row through convert.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * 充值明细
 */
public class RechargeDetailFragment extends SwipeFragment implements RecyclerAdapter.OnLoadMoreListener {

    private RecyclerAdapter<RechargeDetail> adapter;
    private RecyclerView recycler;
    /**
     * Formats each row's time, which new Date treats as epoch milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RecyclerAdapter<RechargeDetail>(getContext(), R.layout.item_dealdetail) {

            @Override
            protected void convert(BaseViewHolder helper, RechargeDetail item) {
                // A paymentType of 0 reads as Alipay and any other value as WeChat; amount 20 with
                // type 1 shows the WeChat label followed by "20元" and a cost of "+20".
                helper.setText(R.id.deal_type, (item.getPaymentType() == 0 ? "支付宝充值" : "微信充值") + item.getAmount() + "元");
                helper.setText(R.id.time, dateFormat.format(new Date(item.getTime())));
                helper.setText(R.id.cost, "+" + item.getAmount());
            }
        };
        adapter.setOnLoadMoreListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = $(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
    }

    /**
     * Shared by refresh and load-more; its refresh flag, set just before request, decides both the
     * page sent and how results are applied.
     */
    private VolleyRequest.RefreshCallResult callResult = new VolleyRequest.RefreshCallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                List<RechargeDetail> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<RechargeDetail>>() {
                }.getType());
                // A full page (size at least CM.PAGESIZE) tells the adapter more may follow; a
                // shorter page ends loading, e.g. 7 items with a page size of 10.
                adapter.onLoadSuccess(list, DataHandler.isRefresh(json, isRefresh()), list.size() >= CM.PAGESIZE);
            } else {
                adapter.onLoadError();
            }
            // Runs on both success and error, so the refresh indicator always stops.
            endRefresh();
        }
    };

    @Override
    public void onRefresh() {
        callResult.setRefresh(true);
        request();
    }

    @Override
    public void onLoadMoreRequested() {
        callResult.setRefresh(false);
        request();
    }

    private void request() {
        User user = App.getInstance(getContext()).getCurrentUser();
        Map<String, String> map = DataHandler.getNewParams("/account/rechargeDetails");
        // A refresh always restarts at page 1; load-more asks for the adapter's tracked page.
        map.put("currPage", callResult.isRefresh() ? "1" : adapter.getPage() + "");
        map.put(CM.TOKEN, user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        // The cache mode depends on whether the fragment is initialising and whether this call is
        // a refresh.
        DataHandler.sendRequest(map, getContext(), callResult, false, VolleyRequest.cacheMode(isInit(), callResult.isRefresh()));
    }

    /**
     * Filled from each element of the response's data list by YUtils.fromJson; only amount, time
     * and paymentType are displayed.
     */
    private class RechargeDetail {

        private int amount;
        private long completedTime;
        private long time;
        private int paymentType; //支付宝：0  微信：1
        private int isCompleted;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public long getCompletedTime() {
            return completedTime;
        }

        public void setCompletedTime(long completedTime) {
            this.completedTime = completedTime;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(int paymentType) {
            this.paymentType = paymentType;
        }

        public int getIsCompleted() {
            return isCompleted;
        }

        public void setIsCompleted(int isCompleted) {
            this.isCompleted = isCompleted;
        }
    }
}
