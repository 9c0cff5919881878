/*
 * Lets a user pay a deposit through one of two payment options picked from a two-row list, then
 * reports the result to the server. A click on the pay button posts the amount and the selected
 * row index to the deposit endpoint. Its response is either an Alipay order string or WeChat order
 * fields. An Alipay payment runs on a worker thread and returns through the Handler; a WeChat
 * result arrives later as a local broadcast to PayReceiver. Both paths end in successCallback,
 * which marks the cached user as having a deposit and then closes the activity or shows
 * AuthFragment. lastHolder is shared by the adapter and every payment step, and its adapter
 * position serves as the payment type code.
 */
package com.pririlix.mobike.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.PayResult;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.databinding.PledgeFragBinding;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.AppbarFragment;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class PledgeFragment extends AppbarFragment implements View.OnClickListener{

    private Button payBn;
    private PledgeFragBinding mBinding;
    private RecyclerView recyclerView;
    /**
     * Selected row. Its adapter position (0 for Alipay, 1 for WeChat) is sent as payType and type,
     * so the first bind must set it before any payment step reads it.
     */
    private PayViewHolder lastHolder;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the fragment's whole
     * lifetime rather than only while visible.
     */
    private PayReceiver payReceiver = new PayReceiver();
    /**
     * Read as a string from preferences and sent unchanged as the amount. On success it goes
     * through Double.parseDouble, so it must hold a numeric value by then.
     */
    private String mPledgeAmount;
    private User mUser;
    /**
     * Filled from the WeChat order response and sent back as memo in paySuccess, which ties the
     * broadcast result to that order.
     */
    private String tradeNo;
    private TextView phoneCheck;
    private ImageView predge;
    /**
     * The what code of messages that the Alipay worker thread posts to h.
     */
    private int MSG_ALIPAY = 1;

    public static PledgeFragment newInstance() {
        Bundle args = new Bundle();
        PledgeFragment fragment = new PledgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created with the fragment, so it uses the looper of the constructing thread. The Alipay
     * result can then show toasts and touch fragment state after payV2 has returned on a worker
     * thread.
     */
    private Handler h = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_ALIPAY){

                PayResult result = new PayResult((Map<String, String>) msg.obj);

                // Only the success status forwards the raw Alipay fields, plus the type, to the
                // server. The other branches show a toast (cancelled, still confirming, or failed)
                // and refresh the wallet one second later.
                if ("9000".equals(result.getResultStatus())) {
                    Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
                    mp.putAll((Map<String, String>) msg.obj);
                    mp.put("type", lastHolder.getAdapterPosition() + "");
                    DataHandler.sendTrueRequest(mp, getContext(), successCallback, true);
                }else if ("6001".equals(result.getResultStatus())) {
                    ToastUtils.showShort(getContext(), "取消支付");
                    // Inside this Handler subclass, postDelayed resolves to the Handler's own
                    // method, so refreshStatus runs on the same looper after 1000 ms.
                    postDelayed(refreshStatus, 1000);
                }else if ("8000".equals(result.getResultStatus())){
                    ToastUtils.showShort(getContext(), "支付结果确认中");
                    postDelayed(refreshStatus, 1000);
                }else {
                    ToastUtils.showShort(getContext(), "支付失败，请重新支付");
                    postDelayed(refreshStatus, 1000);
                }
            }

        }
    };

    /**
     * Fetches the wallet without UI and stores whether the server reports a deposit. It does
     * nothing once the fragment is detached and getContext returns null.
     */
    private Runnable refreshStatus = new Runnable() {
        @Override
        public void run() {
            final Context context = getContext();
            if (context != null){
                final User user = App.getInstance(context).getCurrentUser();
                Map<String, String> map = DataHandler.getNewParams("/account/mywallet");
                map.put(CM.TOKEN, user.getToken());
                map.put(CM.USER_ID, user.getUserId());

                DataHandler.sendSilenceRequest(map, context, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        // Any nonzero value counts as having a deposit. For example, 0 gives
                        // false, and 299 or -1 gives true.
                        int userDeposit = json.get(CM.Data).getAsJsonObject().get("deposit").getAsInt();
                        user.setDeposit(userDeposit != 0);
                        App.getInstance(context).setUser(user);
                    }
                });
            }
        }
    };

    /**
     * Shared completion for both payment paths. It acts only on a success code and otherwise
     * leaves the screen unchanged.
     */
    private VolleyRequest.CallResult successCallback = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS){
                mUser.setDeposit(true);

                mUser.setDepositAmount(Double.parseDouble(mPledgeAmount));
                App.getInstance(getContext()).cacheUser();

                // Only the Alipay row shows a confirmation toast here.
                if (lastHolder.getAdapterPosition() == 0)
                ToastUtils.showShort(getContext(),"充值成功");

                // A verified user is finished. Otherwise the activity's deposit flag is set and
                // AuthFragment replaces this page. commitAllowingStateLoss lets the swap happen
                // even if the result arrives after the activity saved its state.
                if (mUser.isVerified())
                getActivity().finish();
                else {
                    ((AuthActivity) getActivity()).mBinding.setIsDeposit(true);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.inner_page, AuthFragment.newInstance()).commitAllowingStateLoss();
                }
            }

        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPledgeAmount = getActivity().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.DepositAmount, "");
        mUser = App.getInstance(getContext()).getCurrentUser();

        // A WeChat payment reports back only through this local broadcast action, handled by
        // PayReceiver.
        IntentFilter intentFilter = new IntentFilter(CM.WXPAY_SUCCESS);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(payReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = PledgeFragBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding.setIsAuth(mUser.isVerified());
        mBinding.pledgeAmount.setText(mPledgeAmount + "元");

        recyclerView = $(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new PayPlatformAdapter());
        phoneCheck = $(R.id.phoneCheck);
        payBn = $(R.id.pay_btn);
        predge = $(R.id.predge);

        SharedPreferences sp = getContext().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        // A missing fee reads as 0, and any positive fee changes the label text.
        float safeFee = sp.getFloat(CM.SafetyFee,0);
        if(safeFee > 0){
            phoneCheck.setText("缴纳认证费");
        }

        payBn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the button back on each time the fragment resumes, for example after returning
        // from the payment app, so a payment that never finished can be retried.
        payBn.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(payReceiver);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Disabled so that repeated taps do not create duplicate orders. It is turned back on by
        // an error response, by a missing WeChat client, or by onResume.
        payBn.setEnabled(false);

        Map<String, String> map = DataHandler.getNewParams("/account/deposit");
        map.put("amount", mPledgeAmount);
        // The deposit type is always sent as "0"; only the amount and payType vary.
        map.put("depositType", "0");
        map.put("payType", lastHolder.getAdapterPosition() + "");
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());

        DataHandler.sendRequest(map, getContext(), new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS){
                    if (lastHolder.getAdapterPosition() == 0){ //支付宝
                        String payInfo = json.get(CM.Data).getAsString();
                        payByAli(payInfo);
                    }else { //微信支付
                        payByWx(json.get(CM.Data).getAsJsonObject());
                    }
                }else if (json.get(CM.Code).getAsInt() == 400 && "已存在押金！".equals(json.get(CM.MSG).getAsString())){
                    //已存在押金
                    mUser.setDeposit(true);
                    // The server answered 400 with the "deposit already exists" message. That is
                    // treated as paid: the user is cached and takes the same exit as
                    // successCallback.
                    App.getInstance(getContext()).cacheUser();

                    if (mUser.isVerified())
                    getActivity().finish();
                    else {
                        ((AuthActivity) getActivity()).mBinding.setIsDeposit(true);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction().replace(R.id.inner_page, AuthFragment.newInstance()).commitAllowingStateLoss();
                    }
                }else {
                    payBn.setEnabled(true);
                }

            }
        }, true , true , true);
    }

    private void payByWx(JsonObject job) {
        if (!isWXAppInstalledAndSupported()) {
            ToastUtils.showShort(getContext(), "请先安装微信客户端");
            payBn.setEnabled(true);
        } else {
            // A fresh API instance is created and registered with the app id before each payment
            // request.
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CM.WX_APPID);
            api.registerApp(CM.WX_APPID);

            PayReq payReq = new PayReq();
            payReq.appId = CM.WX_APPID;
            payReq.partnerId = job.get("partnerid").getAsString();
            payReq.prepayId = job.get("prepayid").getAsString();
            payReq.packageValue = job.get("package").getAsString();
            payReq.nonceStr = job.get("noncestr").getAsString();
            payReq.timeStamp = job.get("timestamp").getAsString();
            payReq.sign = job.get("sign").getAsString();

            // Kept in a field because the broadcast intent received later carries only a result
            // string, not the order number.
            tradeNo = job.get("outTradeNo").getAsString();

            // Returns as soon as the request is handed to WeChat. The outcome comes later through
            // PayReceiver and paySuccess.
            api.sendReq(payReq);
        }
    }

    private void payByAli(final String orderInfo) {

        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Switches the Alipay SDK to its sandbox environment before each PayTask is
                // created.
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                PayTask alipay = new PayTask(getActivity());
                // payV2 blocks until the user leaves the Alipay screen, which is why it runs on
                // this thread. The true argument asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // Hands the result map to h so that it is handled on the looper thread.
                h.obtainMessage(MSG_ALIPAY,result).sendToTarget();
            }
        };

        Thread td = new Thread(run);
        td.start();
    }

    public void paySuccess(Intent intent) {

        String result = intent.getStringExtra("result_str");
        // Drops the first seven characters and the last one. For example, a 10-character string
        // keeps only indices 7 and 8. The string must have at least 8 characters, or substring
        // throws.
        result = result.substring(7, result.length() - 1);

        Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
        mp.put("memo", tradeNo);
        mp.put("result", result);
        // Unlike the Alipay path, the status is fixed at "0" and the request is sent with false as
        // its last flag.
        mp.put("resultStatus", "0");
        mp.put("type", lastHolder.getAdapterPosition() + "");

        DataHandler.sendTrueRequest(mp, getContext(), successCallback, false);
        
    }


    /**
     * True only when the WeChat app is installed and also supports the payment API.
     */
    private boolean isWXAppInstalledAndSupported() {

        IWXAPI msgApi = WXAPIFactory.createWXAPI(getContext(), CM.WX_APPID);
        msgApi.registerApp(CM.WX_APPID);

        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();

        return sIsWXAppInstalledAndSupported;
    }


    /**
     * Public so that LocalBroadcastManager can deliver to it. It forwards every matching broadcast
     * straight to paySuccess.
     */
    public class PayReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            paySuccess(intent);
        }
    }

    private class PayPlatformAdapter extends RecyclerView.Adapter<PayViewHolder>{

        @Override
        public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payplatform, parent, false);
            return new PayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PayViewHolder holder, int position) {

            // The first bind of row 0 becomes the default selection. Later rebinds never overwrite
            // a selection the user has made.
            if (lastHolder == null && position == 0)
            lastHolder = holder;

            holder.payIcon.setImageResource(position == 0 ? R.drawable.ali_icon : R.drawable.wechat_icon);
            holder.checkIcon.setImageResource(position == 0 ? R.drawable.pay_checked : R.drawable.pay_default);
            holder.payText.setText(position == 0 ? "支付宝支付" : "微信支付");
            holder.setChecked(position == 0);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing. Otherwise the check
                    // icons swap and the tapped holder becomes the selection.
                    if (lastHolder != holder){
                        holder.setChecked(true);
                        lastHolder.setChecked(false);

                        lastHolder = holder;
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Always exactly two rows: position 0 is Alipay and position 1 is WeChat, matching the
            // type codes sent to the server.
            return 2;
        }
    }

    private class PayViewHolder extends RecyclerView.ViewHolder{

        private ImageView payIcon, checkIcon;
        private TextView payText;

        public PayViewHolder(View itemView) {
            super(itemView);
            payIcon = itemView.findViewById(R.id.pay_img);
            checkIcon = itemView.findViewById(R.id.check_img);
            payText = itemView.findViewById(R.id.pay_name);
        }

        /**
         * Only swaps the check icon. The selection itself lives in lastHolder.
         */
        private void setChecked(boolean flag){
            checkIcon.setImageResource(flag ? R.drawable.pay_checked : R.drawable.pay_default);
        }
    }
}
