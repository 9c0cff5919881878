/*
 * Shows the signed-in user's trips in a paged list fetched from "/user/triplist", and opens a
 * trip's detail screen when a row is tapped. Pull-to-refresh and load-more both go through
 * request(), and the shared callback's refresh flag chooses page 1 or the adapter's page. The
 * callback parses the returned list into the adapter and then ends the refresh indicator. Of the
 * JourneysContract.View methods, setPresenter stores the presenter and showJourneyDetailsUi toasts
 * the ID; the list itself is filled by the network callback.
 */
package com.pririlix.mobike.usercenter.journey;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.Journey;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.SwipeActivity;
import com.pririlix.mobike.usercenter.track.JourneyDetailAct;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.recycler.BaseViewHolder;
import com.pririlix.mobike.widget.recycler.RecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 行程列表
 */
public class MyJourneyActivity extends SwipeActivity implements JourneysContract.View,SwipeRefreshLayout.OnRefreshListener,RecyclerAdapter.OnLoadMoreListener {

    private JourneysContract.Presenter mPresenter;
    private RecyclerView mRecycler;

    /**
     * Shared by every row to render the journey time as year.month.day hour:minute:second.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Holds the loaded journeys and also supplies the page number sent on load-more requests.
     */
    private RecyclerAdapter<Journey> adp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        setupAppbar();
        getSupportActionBar().setTitle(R.string.journey);

        mRecycler = $(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the time, the cost after a yuan sign, the bike number passed through
        // YUtils.coverBikeNo, and the status; a tap opens JourneyDetailAct.
        adp = new RecyclerAdapter<Journey>(this,R.layout.item_journey) {

            @Override
            protected void convert(BaseViewHolder helper, final Journey item) {
                // getTime() is treated as epoch milliseconds, as java.util.Date expects.
                helper.setText(R.id.time,format.format(new Date(item.getTime())));
                helper.setText(R.id.cost,"￥"+item.getCost());
                helper.setText(R.id.bike_num,"车辆编号："+YUtils.coverBikeNo(item.getBikeNo()));
                // A status of zero is shown as a trip still in progress, anything else as
                // finished.
                helper.setText(R.id.status,item.getStatus() == 0 ? "进行中" : "已结束");

                helper.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole Journey goes into the bundle, not just its ID.
                        YUtils.startActivity(mContext, JourneyDetailAct.class,YUtils.getBundParcel(item));
                    }
                });

            }
        };
        // Load-more events from the adapter come back to onLoadMoreRequested().
        adp.setOnLoadMoreListener(this);
        mRecycler.setAdapter(adp);

        firstRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setPresenter(JourneysContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading(boolean bool) {

    }

    @Override
    public void showJourneys(List<Journey> journeys) {

    }

    @Override
    public void showJourneyDetailsUi(String id) {
        ToastUtils.showShort(this,id);
    }

    @Override
    public void showLoadingJourneysError() {

    }

    /**
     * One callback serves both refresh and load-more. Its refresh flag is set just before each
     * request(), and the callback uses it to decide how the result is merged.
     */
    private VolleyRequest.RefreshCallResult callResult = new VolleyRequest.RefreshCallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            // Any code other than CM.SUCCESS is reported to the adapter as a failed load.
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                List<Journey> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<Journey>>(){}.getType());
                // The third argument reports whether more pages exist; it is true when the page is
                // full, with the 18 items request() asks for.
                adp.onLoadSuccess(list,DataHandler.isRefresh(json,isRefresh()),list.size() >= 18);

            } else {
                adp.onLoadError();
            }
            // Runs after both branches, so the refresh indicator stops on success and on error
            // alike.
            endRefresh();
        }
    };

    @Override
    public void onRefresh() {
        // Refresh mode makes request() ask for page 1, and the callback then treats the result as
        // a refreshed list.
        callResult.setRefresh(true);
        request();
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more mode makes request() send the adapter's page instead of 1.
        callResult.setRefresh(false);
        request();
    }

    private void request() {
        User user = App.getInstance(this).getCurrentUser();
        Map<String,String> map = DataHandler.getNewParams("/user/triplist");
        // For example, on refresh currPage is "1"; on load-more it is adp.getPage() as text, so a
        // page of 3 sends "3".
        map.put("currPage",callResult.isRefresh() ? "1" : "" +adp.getPage());
        // This must match the 18 in the callback's has-more test; otherwise a full page would be
        // misjudged.
        map.put("pageSize","18");
        map.put(CM.TOKEN,user.getToken());
        map.put(CM.USER_ID,user.getUserId());
        // The cache mode depends on whether this is the initial load and whether it is a refresh.
        DataHandler.sendRequest(map,this,callResult,false, VolleyRequest.cacheMode(isInit(),callResult.isRefresh()));
    }
}
