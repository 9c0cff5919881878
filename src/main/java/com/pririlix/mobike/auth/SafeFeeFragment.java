/*
 * Charges a safety fee before authentication. The amount is read from shared preferences, and the
 * user picks one of two payment rows: position 0 is Alipay and 1 is WeChat. A recharge request
 * returns order data, which goes either to the Alipay SDK on a worker thread or to the WeChat app.
 * Alipay results come back through the Handler and WeChat results through a local broadcast
 * receiver. Both report to the tradeAppPayResponse endpoint and share successCallback, which
 * updates the cached user and then either finishes the activity or swaps in AuthFragment. The
 * selected row lives in lastHolder, so the list must have bound row 0 before the pay button is
 * pressed.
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

/**
 * The receiver is registered in onCreate and unregistered in onDestroy. Between those calls,
 * WeChat results reach paySuccess even while the fragment is paused behind the WeChat app.
 */
public class SafeFeeFragment extends AppbarFragment implements View.OnClickListener {
    private PledgeFragBinding mBinding;
    private RecyclerView recyclerView;
    private TextView pledgeamount;
    /**
     * Holds the currently selected payment row. Its adapter position (0 or 1) picks the branch in
     * onClick and is sent as payType and type. It stays null until row 0 is first bound.
     */
    private PayViewHolder lastHolder;

    private User mUser;
    /**
     * The preference float turned into text and sent as the recharge amount. For example, 12.5
     * becomes "12.5", and a missing key gives "0.0".
     */
    private String mSafeFee;
    private Button payBn;

    public static SafeFeeFragment newInstance() {
        Bundle args = new Bundle();
        SafeFeeFragment fragment = new SafeFeeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSafeFee = getActivity().getSharedPreferences(CM.Prefer,Context.MODE_PRIVATE).getFloat(CM.SafetyFee,0) + "";
        mUser = App.getInstance(getContext()).getCurrentUser();

        IntentFilter intentFilter = new IntentFilter(CM.WXPAY_SUCCESS);
        // Registering here rather than in onResume keeps the receiver live during the pause caused
        // by switching to the WeChat app.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(payReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.safefee_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = $(R.id.recycler);
        pledgeamount = $(R.id.pledge_amount);

        SharedPreferences sp = getContext().getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        float safeFee = sp.getFloat(CM.SafetyFee, 0);
        // A stored 30.0 is shown as "30.0元".
        pledgeamount.setText(safeFee + "元");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new PayPlatformAdapter());

        payBn = $(R.id.pay_btn);
        payBn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the button when the user returns from a payment app, whatever the outcome.
        payBn.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Disabled before the request so a double tap cannot create two recharge orders. It is
        // re-enabled in onResume, when the request fails, or when WeChat is missing.
        payBn.setEnabled(false);

        // The request carries payType as the selected row's position, so the server gets "0" for
        // Alipay and "1" for WeChat.
        Map<String, String> map= DataHandler.getNewParams("/account/safetyFeeRecharge");
        map.put("amount",mSafeFee);
        map.put("payType",lastHolder.getAdapterPosition()+"");
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        DataHandler.sendRequest(map, getContext(), new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // On success, the data object carries an "alipay" order string or a "weixin"
                // object, read according to the row that is still selected.
                if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                    if (lastHolder.getAdapterPosition() == 0) {
                        final String alipayOrder = json.get(CM.Data).getAsJsonObject().get("alipay").getAsString();
                        payByAli(alipayOrder);
                    } else {
                        payByWx(json.get(CM.Data).getAsJsonObject().get("weixin").getAsJsonObject());
                    }
                } else if(json.get(CM.Code).getAsInt()==400&&"已存在安全认证费！".equals(json.get(CM.MSG).getAsString())){
                    mUser.setSafetyFee(getActivity().getSharedPreferences(CM.Prefer,Context.MODE_PRIVATE).getFloat(CM.SafetyFee,0));
                    App.getInstance(getContext()).cacheUser();
                    if(mUser.isVerified()){
                        getActivity().finish();
                    }else {
                        ((AuthActivity) getActivity()).mBinding.setIsDeposit(true);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.inner_page, AuthFragment.newInstance()).commitAllowingStateLoss();
                    }
                } else {
                    payBn.setEnabled(true);
                }
            }
        }, true, true, true);
    }

    /**
     * Returns early with a toast and a re-enabled button when WeChat is missing or too old.
     * Otherwise it fills a PayReq from the server's fields and hands it to the WeChat app.
     */
    private void payByWx(JsonObject job) {
        if (!isWXAppInstalledAndSupported()) {
            ToastUtils.showShort(getContext(), "请先安装微信客户端");
            payBn.setEnabled(true);
            return;
        }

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
        // Stored so paySuccess can send it as memo. A WeChat broadcast must therefore follow
        // payByWx in the same fragment instance.
        tradeNo = job.get("outTradeNo").getAsString();

        api.sendReq(payReq);
    }

    private String tradeNo;
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * handed to h, which handles it on the thread that created the fragment.
     */
    private void payByAli(final String orderInfo) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The raw result map travels as msg.obj and is cast back to a map in the Handler.
                h.obtainMessage(MSG_ALIPAY, result).sendToTarget();
            }
        };

        Thread td = new Thread(run);
        td.start();
    }

    private int MSG_ALIPAY = 1;
    /**
     * Sorts Alipay outcomes by resultStatus. "9000" forwards the whole result map plus the row
     * type to the server. "6001", "8000" and any other status each show a toast and schedule
     * refreshStatus 1000 ms later.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALIPAY) {
                PayResult result = new PayResult((Map<String, String>) msg.obj);
                if ("9000".equals(result.getResultStatus())) {
                    Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
                    // putAll copies every key Alipay returned into the request, next to the
                    // endpoint parameters.
                    mp.putAll((Map<String, String>) msg.obj);
                    mp.put("type", lastHolder.getAdapterPosition() + "");

                    DataHandler.sendTrueRequest(mp, getContext(), successCallback, true);
                } else if ("6001".equals(result.getResultStatus())) {
                    ToastUtils.showShort(getContext(), "取消支付");

                    postDelayed(refreshStatus, 1000);
                } else if ("8000".equals(result.getResultStatus())) {
                    ToastUtils.showShort(getContext(), "支付结果确认中");

                    postDelayed(refreshStatus, 1000);
                } else {
                    ToastUtils.showShort(getContext(), "支付失败，请重新支付");

                    postDelayed(refreshStatus, 1000);
                }
            }
        }
    };

    /**
     * Silently reloads the wallet and stores whether a deposit exists: a deposit of 0 sets false,
     * and any other value sets true. It does nothing if the fragment has been detached by the time
     * the delayed post runs.
     */
    private Runnable refreshStatus = new Runnable() {
        @Override
        public void run() {
            final Context context = getContext();
            if (context != null) {
                final User user = App.getInstance(context).getCurrentUser();

                Map<String, String> map = DataHandler.getNewParams("/account/mywallet");
                map.put(CM.TOKEN, user.getToken());
                map.put(CM.USER_ID, user.getUserId());
                DataHandler.sendSilenceRequest(map, context, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        int deposit = json.get(CM.Data).getAsJsonObject().get("deposit").getAsInt();
                        user.setDeposit(deposit != 0);
                        App.getInstance(context).setUser(user);
                    }
                });
            }
        }
    };

    /**
     * Shared by the Alipay path and the WeChat broadcast path. It acts only on a success code, and
     * other codes are ignored without feedback.
     */
    private VolleyRequest.CallResult successCallback = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                mUser.setSafetyFee(getActivity().getSharedPreferences(CM.Prefer,Context.MODE_PRIVATE).getFloat(CM.SafetyFee,0));
                App.getInstance(getContext()).cacheUser();

                App.getInstance(getContext()).cacheUser();

                // Only the Alipay row shows this toast.
                if (lastHolder.getAdapterPosition() == 0) {
                    ToastUtils.showShort(getContext(), "交纳成功");
                }

                if(mUser.isVerified()){
                    getActivity().finish();
                }else {
                    ((AuthActivity)getActivity()).mBinding.setShowSafeBar(false);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.inner_page, AuthFragment.newInstance()).commitAllowingStateLoss();
                }
            }
        }
    };

    /**
     * Both conditions must hold: WeChat is installed and it supports the payment API.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getContext(), CM.WX_APPID);
        msgApi.registerApp(CM.WX_APPID);

        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();

        return sIsWXAppInstalledAndSupported;
    }

    /**
     * Called by PayReceiver for each CM.WXPAY_SUCCESS broadcast. It relies on tradeNo and
     * lastHolder having been set earlier.
     */
    public void paySuccess(Intent intent) {
        String result = intent.getStringExtra("result_str");

        // Drop the first 7 characters and the trailing one of the returned result
        result = result.substring(7, result.length()-1);

        Map<String, String> mp = DataHandler.getNewParams("/account/tradeAppPayResponse");
        mp.put("memo", tradeNo);
        mp.put("result", result);
        // WeChat reports are always sent with resultStatus "0" and the stored trade number as
        // memo.
        mp.put("resultStatus", "0");
        mp.put("type", lastHolder.getAdapterPosition() + "");

        DataHandler.sendTrueRequest(mp, getContext(), successCallback, false);
    }

    /**
     * One receiver instance is kept for the fragment's life, so the same object can be
     * unregistered in onDestroy.
     */
    private PayReceiver payReceiver = new PayReceiver();

    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            paySuccess(intent);
        }
    }

    /**
     * Caches the icon, check mark and label views of one payment row.
     */
    private class PayViewHolder extends RecyclerView.ViewHolder {
        private ImageView payIcon;
        private ImageView checkIcon;
        private TextView payText;

        public PayViewHolder(View itemView) {
            super(itemView);

            payIcon = itemView.findViewById(R.id.pay_img);
            checkIcon = itemView.findViewById(R.id.check_img);
            payText = itemView.findViewById(R.id.pay_name);
        }

        /**
         * Swaps the check mark between the checked and default images.
         */
        private void setChecked(boolean flag) {
            checkIcon.setImageResource(flag ? R.drawable.pay_checked : R.drawable.pay_default);
        }
    }

    private class PayPlatformAdapter extends RecyclerView.Adapter<PayViewHolder> {

        @Override
        public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payplatform, parent, false);
            return new PayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PayViewHolder holder, int position) {
            // The first bound row 0 becomes the default selection, which matches its checked icon.
            if (lastHolder == null && position == 0) {
                lastHolder = holder;
            }

            holder.payIcon.setImageResource(position == 0 ? R.drawable.ali_icon : R.drawable.wechat_icon);
            holder.checkIcon.setImageResource(position == 0 ? R.drawable.pay_checked : R.drawable.pay_default);
            holder.payText.setText(position == 0 ? "支付宝支付" : "微信支付");
            holder.setChecked(position == 0);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a different row moves both the check mark and the selection. Tapping
                    // the row already selected changes nothing.
                    if (lastHolder != holder) {
                        holder.setChecked(true);
                        lastHolder.setChecked(false);

                        lastHolder = holder;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at two rows, and position decides the platform: 0 shows Alipay and 1 shows
            // WeChat.
            return 2;
        }
    }
}
