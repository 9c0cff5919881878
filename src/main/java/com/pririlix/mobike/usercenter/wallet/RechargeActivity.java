/*
 * Lets the user top up the wallet balance: they pick a preset amount or type one, choose Alipay
 * (adapter position 0) or WeChat (position 1), and tap pay. The pay button posts /account/recharge
 * with the amount and payType. On success the server data is either an Alipay order string or a
 * WeChat request object. Alipay's result comes back on a worker thread and is relayed through
 * handler, while WeChat's arrives as a local broadcast to PayReceiver. Both paths then post
 * /account/tradeAppPayResponse, and successCallback updates and caches the balance and closes the
 * screen. lastCheckedTv, lastHolder, rechargeAmount and tradeNo carry state from one step to the
 * next.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.PayResult;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Preset amount views; index i pairs with rechargeCounts[i] when the pay amount is resolved.
     */
    private TextView[] counts = new TextView[3];
    private TextView balance;
    /**
     * Currently selected preset, or null while a typed amount is in use; the pay handler branches
     * on this null.
     */
    private TextView lastCheckedTv;
    private EditText countEdit;
    private RecyclerView recyclerView;
    private Button payBtn;

    /**
     * Set to the position-0 holder on its first bind, then moved by row clicks; its adapter
     * position is sent as payType and as type.
     */
    private PayViewHolder lastHolder;   //保存上一次点击的充值方式

    /**
     * Registered in onCreate and unregistered in onDestroy, so WeChat results are received only
     * while this screen exists.
     */
    private PayReceiver payReceiver = new PayReceiver();

    /**
     * Amounts in yuan for counts by index, so counts[0] charges 50 and counts[2] charges 5.
     */
    private int[] rechargeCounts = new int[]{50, 20, 5};
    /**
     * Resolved when pay is tapped and read again in successCallback to add to the local balance.
     */
    private int rechargeAmount; //充值金额，单位:元

    private int MSG_ALIPAY = 1;

    /**
     * Platform chosen at pay time; the recharge callback reads it to pick Alipay (0) or WeChat
     * (any other value).
     */
    private int position;
    /**
     * Order number from the WeChat prepay data, sent back as memo by PayReceiver, so payByWx must
     * run before that broadcast arrives.
     */
    private String tradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setupAppbar();

        recyclerView = $(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PayPlatformAdapter());

        payBtn = $(R.id.pay_btn);
        payBtn.setOnClickListener(this);

        countEdit = $(R.id.count_edit);
        countEdit.setOnClickListener(this);
        countEdit.addTextChangedListener(this);

        counts[0] = $(R.id.count_100);
        counts[1] = $(R.id.count_50);
        counts[2] = $(R.id.count_20);

        balance = $(R.id.balance);
        balance.setText("" + App.getInstance(this).getCurrentUser().getBalance());

        // The first preset starts selected, so the pay button can be enabled before any input.
        lastCheckedTv = counts[0];
        lastCheckedTv.setActivated(true);
        lastCheckedTv.setTypeface(Typeface.DEFAULT_BOLD);

        for (TextView tv : counts) {
            tv.setOnClickListener(this);
        }

        //注册微信支付接收器
        IntentFilter intentFilter = new IntentFilter(CM.WXPAY_SUCCESS);
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the button with the same rule as afterTextChanged: enabled if a preset is
        // selected or text was typed.
        payBtn.setEnabled(lastCheckedTv != null || countEdit.length() > 0);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_100:
            case R.id.count_50:
            case R.id.count_20:
                // Selecting a preset hides the keyboard, unmarks the previous preset and clears
                // any typed amount.
                v.setActivated(true);
                ((TextView) v).setTypeface(Typeface.DEFAULT_BOLD);

                YUtils.hideSoftInput(this, countEdit);
                countEdit.clearFocus();
                countEdit.setCursorVisible(false);

                if (lastCheckedTv != null && lastCheckedTv != v) {
                    lastCheckedTv.setActivated(false);
                    lastCheckedTv.setTypeface(Typeface.DEFAULT);
                }
                lastCheckedTv = (TextView) v;
                // lastCheckedTv is assigned before the text is cleared, so the afterTextChanged
                // fired by setText sees a selected preset and keeps the button enabled.
                countEdit.setText("");
                payBtn.setEnabled(true);
                break;
            case R.id.count_edit:
                // Tapping the field drops the preset selection; from then on the button is enabled
                // only while there is text.
                if (lastCheckedTv != null) {
                    lastCheckedTv.setActivated(false);
                    lastCheckedTv = null;
                }
                countEdit.setCursorVisible(true);
                payBtn.setEnabled(countEdit.length() > 0 ? true : false);
                break;
            case R.id.pay_btn:
                if (lastCheckedTv == null) {
                    // Empty, non-numeric or out-of-int text such as "abc" becomes 0, and "-5"
                    // parses to -5; both are rejected by the check below.
                    try {
                        rechargeAmount = Integer.valueOf(countEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        rechargeAmount = 0;
                    }
                } else {
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] == lastCheckedTv) {
                            rechargeAmount = rechargeCounts[i];
                        }
                    }
                }

                if (rechargeAmount <= 0) {
                    ToastUtils.showShort(this, "充值金额至少1元");
                    return;
                }

                // Disabled to block repeated orders; it is re-enabled on a failed recharge reply
                // or when WeChat is unavailable.
                payBtn.setEnabled(false);

                User user = App.getInstance(RechargeActivity.this).getCurrentUser();
                Map<String, String> map = DataHandler.getNewParams("/account/recharge");
                map.put("amount", "" + rechargeAmount);
                // The selected row's adapter position doubles as the payType code, and is also
                // kept in position for the callback.
                position = lastHolder.getAdapterPosition();
                map.put("payType", "" + position);

                map.put(CM.TOKEN, user.getToken());
                map.put(CM.USER_ID, user.getUserId());
                DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
                    @Override
                    public void handleMessage(JsonObject json) {
                        // On success, data is read as a string for Alipay or as an object for
                        // WeChat, matching the branch taken.
                        if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                            if (position == 0) { //支付宝
                                String orderInfo = json.get(CM.Data).getAsString();
                                payByAli(orderInfo);
                            } else { //微信支付
                                payByWx(json.get(CM.Data).getAsJsonObject());
                            }
                        } else {
                            ToastUtils.showShort(RechargeActivity.this, "充值失败，请重试");
                            payBtn.setEnabled(true);
                        }
                    }
                }, true);
                break;
        }
    }

    /**
     * 微信支付,发起支付请求
     */
    private void payByWx(JsonObject data) {
        // Without a usable WeChat client, the user is told to install it and the button becomes
        // usable again.
        if (!isWXAppInstalledAndSupported()) {
            ToastUtils.showShort(RechargeActivity.this, "请先安装微信客户端");
            payBtn.setEnabled(true);
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(this, CM.WX_APPID);
            api.registerApp(CM.WX_APPID);
            PayReq payReq = new PayReq();
            payReq.appId = CM.WX_APPID;
            // Each prepay field is copied from the server data by its key; a missing key fails at
            // get before sendReq is reached.
            payReq.partnerId = data.get("partnerid").getAsString();
            payReq.prepayId = data.get("prepayid").getAsString();
            payReq.packageValue = data.get("package").getAsString();
            payReq.nonceStr = data.get("noncestr").getAsString();
            payReq.timeStamp = data.get("timestamp").getAsString();
            payReq.sign = data.get("sign").getAsString();
            tradeNo = data.get("outTradeNo").getAsString();
            api.sendReq(payReq);
        }
    }

    /**
     * 支付宝支付
     */
    private void payByAli(final String orderInfo) {
        // payV2 blocks until the user finishes, so it runs on a new thread and its result map is
        // passed to handler for the main thread.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                //测试(阿里Demo)
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);

                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                handler.obtainMessage(MSG_ALIPAY, result).sendToTarget();
            }
        };
        Thread thread = new Thread(run);
        thread.start();
    }

    /**
     * 微信支付返回结果
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Strips the first seven characters and the last one from the extra before forwarding
            // it; resultStatus is sent as a fixed "0".
            String result = intent.getStringExtra("result_str");
            result = result.substring(7, result.length() - 1);
            Map<String, String> params = DataHandler.getNewParams("/account/tradeAppPayResponse");
            params.put("memo", tradeNo);
            params.put("result", result);
            params.put("resultStatus", "0");
            params.put("type", lastHolder.getAdapterPosition() + "");
            DataHandler.sendTrueRequest(params, RechargeActivity.this, successCallback, false);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views; only MSG_ALIPAY is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALIPAY) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {// 当resultStatus为"9000"则代表支付成功
                    Map<String, String> params = DataHandler.getNewParams("/account/tradeAppPayResponse");
                    // The whole SDK result map is forwarded, plus the selected platform as type.
                    params.putAll((Map<String, String>) msg.obj);
                    params.put("type", lastHolder.getAdapterPosition() + "");
                    DataHandler.sendTrueRequest(params, RechargeActivity.this, successCallback, true);
                } else {
                    // Any status other than 9000 only shows a toast: 6001 for cancelled, 8000 for
                    // awaiting confirmation, and anything else for failure.
                    if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.showShort(RechargeActivity.this, "取消支付");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.showShort(RechargeActivity.this, "支付结果确认中");
                    } else {
                        ToastUtils.showShort(RechargeActivity.this, "支付失败，请重新支付");
                    }
                }
            }
        }
    };

    private VolleyRequest.CallResult successCallback = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (json.get(CM.Code).getAsInt() == CM.SUCCESS) {
                User user = App.getInstance(RechargeActivity.this).getCurrentUser();

                // The displayed text is the local sum, e.g. a balance of 10.0 plus 20 yuan shows
                // 30.0; if the response has data, that value replaces the stored balance before
                // the user is cached.
                user.setBalance(rechargeAmount + user.getBalance());
                balance.setText("" + user.getBalance());
                if (json.has(CM.Data)) {
                    user.setBalance(json.get(CM.Data).getAsDouble());
                }
                App.getInstance(RechargeActivity.this).cacheUser();
                ToastUtils.showShort(RechargeActivity.this, "充值成功");

                // Sent as a global broadcast rather than through LocalBroadcastManager.
                Intent intent = new Intent(CM.REFRESH_USER);
                sendBroadcast(intent);
                finish();
            }
        }
    };

    /**
     * 是否安装微信
     *
     * @return 是否安装微信
     */
    private boolean isWXAppInstalledAndSupported() {
        // Both checks must pass: the client must be installed and must support the payment API.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, CM.WX_APPID);
        msgApi.registerApp(CM.WX_APPID);
        boolean sIsWXAppInstalledAndSupported =
                msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for typed edits and for the programmatic setText("") in onClick.
        payBtn.setEnabled(lastCheckedTv != null || s.length() > 0);
    }

    private class PayPlatformAdapter extends RecyclerView.Adapter<PayViewHolder> {

        @Override
        public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payplatform, parent, false);
            return new PayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PayViewHolder holder, int position) {
            // The first bind of position 0 provides the initial selection that the pay button
            // reads.
            if (lastHolder == null && position == 0) {
                lastHolder = holder;
            }
            holder.payIcon.setImageResource(position == 0 ? R.drawable.ali_icon : R.drawable.wechat_icon);
            holder.checkIcon.setImageResource(position == 0 ? R.drawable.pay_checked : R.drawable.pay_default);
            holder.payText.setText(position == 0 ? "支付宝支付" : "微信支付");
            // Every bind shows position 0 as checked, whatever lastHolder currently holds.
            holder.setChecked(position == 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the check mark only when a different row is tapped, unmarking the old
                    // row and recording the new one.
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
            // Two rows are fixed: position 0 for Alipay and position 1 for WeChat.
            return 2;
        }
    }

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

        private void setChecked(boolean flag) {
            checkIcon.setImageResource(flag ? R.drawable.pay_checked : R.drawable.pay_default);
        }
    }
}
