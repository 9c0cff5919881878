/*
 * Shows the wallet screen: the balance, the deposit, the safety fee, the coupon count and the
 * balance-refund state. It fills these from the cached current user at creation, then refreshes
 * them from the wallet endpoint on each onStart. Taps on the rows and buttons route through one
 * onClick switch. That switch either opens other screens or shows a ConfirmDialog. When the
 * deposit-refund dialog is confirmed, the click returns to the same switch as the positive id and
 * posts the refund. The balance refund goes through refundBalance(), which only updates the local
 * user and the label.
 */
package com.pririlix.mobike.usercenter.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.auth.AuthActivity;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.ConfirmDialog;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.NormalItemView;

import java.util.Map;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the preferences store opened in onCreate. onClick reads the stored safety-fee amount
     * from it again when the pay button is tapped.
     */
    private SharedPreferences sp;
    /**
     * Captured once in onCreate. The wallet response and the balance refund update this object.
     * Some click branches read getCurrentUser() again instead.
     */
    private User user;
    private NormalItemView pledgeView,safeFee,couponView;//涉及到点击互动
    private TextView pledge,couponAmount,balance,safeFeeAmount,refundBalance;
    /**
     * Starts false and becomes true after the first wallet response is handled. request() passes
     * its negation, so only calls made before that first success send true.
     */
    private boolean init;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        setupAppbar();

        user = App.getInstance(this).getCurrentUser();

        pledgeView = $(R.id.pledge);
        pledgeView.setInitItemView(R.string.my_pledge,true,false,this);
        safeFee = $(R.id.safeFee);
        safeFee.setInitItemView(R.string.my_safeFee,true,true,this);
        couponView = $(R.id.coupon);
        couponView.setInitItemView(R.string.my_coupon,true,true,this);

        balance = $(R.id.balance);
        // Shows the cached balance right away. request() overwrites it once the server answers.
        balance.setText(user.getBalance() + "");

        pledge = pledgeView.findViewById(R.id.tvRight);
        couponAmount = couponView.findViewById(R.id.tvRight);
        safeFeeAmount = safeFee.findViewById(R.id.tvRight);

        refundBalance = $(R.id.refund_balance);
        // A flag value of 1 means a balance refund is pending. The activated state lets the layout
        // style the label differently while the refund is pending.
        boolean isRefundBalance = user.getIsRefundBalance() == 1;
        refundBalance.setText(isRefundBalance ? "退款中" : "申请退款");
        refundBalance.setActivated(isRefundBalance);
        refundBalance.setOnClickListener(this);

        $(R.id.pay_btn).setOnClickListener(this);

        $(R.id.deal_detail).setOnClickListener(this);


        sp = getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE);
        float safemoney = sp.getFloat(CM.SafetyFee, 0f);

        pledge.setTextColor(getResources().getColor(R.color.text_grey));
        pledge.setTextSize(12);
        safeFeeAmount.setTextColor(getResources().getColor(R.color.text_grey));
        safeFeeAmount.setTextSize(12);
        couponAmount.setTextColor(getResources().getColor(R.color.text_grey));
        couponAmount.setTextSize(12);

        // When the stored fee is 0, including when the key was never written, the safety-fee row
        // is hidden. The pay button then skips the safety-fee check.
        if(safemoney==0){
            safeFee.setVisibility(View.GONE);
        }

    }

    /**
     * Requests on every onStart rather than once in onCreate. Coming back from recharge, coupon or
     * auth screens then shows fresh wallet values.
     */
    protected void onStart() {
        super.onStart();
        request();
    }

    private void request(){
        final Map<String, String> map = DataHandler.getNewParams("/account/mywallet");
        map.put(CM.TOKEN,user.getToken());
        map.put(CM.USER_ID,user.getUserId());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // Assumes the data object and each field read below are present. A missing field
                // makes get() return null, and the next call on it throws.
                JsonObject job = json.get(CM.Data).getAsJsonObject();
                double userDeposit = job.get("deposit").getAsDouble();
                double userBalance = job.get("balance").getAsDouble();
                int isRefundBalance = job.get("isRefundBalance").getAsInt();
                user.setIsRefundBalance(isRefundBalance);
                user.setBalance(userBalance);
                // Any non-zero deposit counts as paid.
                user.setDeposit(userDeposit != 0);
                // Writes the updated user back so other screens reading getCurrentUser see the new
                // balance and deposit state.
                App.getInstance(MyWalletActivity.this).setUser(user);
                refundBalance.setText(isRefundBalance == 1 ? "退款中" : "申请退款");
                refundBalance.setActivated(isRefundBalance == 1);
                balance.setText(String.valueOf(userBalance));
                // This comes from the cached user, not from this response, so the safety-fee label
                // reflects only what was last stored on the user.
                double fee = user.getSafetyFee();
                safeFeeAmount.setText(fee==0?"未交纳，点击缴纳":"已缴纳");
                // Concatenating a double prints its decimal form, so a deposit of 199 displays as
                // "199.0元，退押金".
                pledge.setText(userDeposit == 0 ? "免押金" : userDeposit + "元，退押金");
                couponAmount.setText(job.get("couponCount").getAsInt() + "张");
                init=true;

                // The deposit row is clickable only when a deposit exists, so the refund dialog
                // cannot open for a zero deposit.
                if(userDeposit==0){
                    pledgeView.setEnabled(false);
                }else {
                    pledgeView.setEnabled(true);
                }

            }
        },!init);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.deal_detail:
                YUtils.startActivity(this,DealDetailActivity.class);
                break;
            case R.id.coupon:
                YUtils.startActivity(this, CouponActivity.class);

                break;
            case R.id.safeFee:
                // Opens the auth screen only when the fee is not positive. If the fee is already
                // paid, the tap does nothing.
                double fee = user.getSafetyFee();
                if(!(fee>0)) {
                    YUtils.startActivity(this, AuthActivity.class);
                }
                break;
            case R.id.pay_btn:

                // A positive stored fee means the safety fee applies. The user must then have paid
                // it before the deposit check runs. Otherwise only the deposit is checked.
                float money = sp.getFloat(CM.SafetyFee, 0f);
                if(money>0f){
                double safeFeeBalance = user.getSafetyFee();
                if (safeFeeBalance>0){
                    if(App.getInstance(this).getCurrentUser().isDeposit()){
                       YUtils.startActivity(this , RechargeActivity.class);
                  }else {

                        // Tapping the positive button leads to the auth screen to pay the deposit.
                        // Any other button just closes the dialog.
                        ConfirmDialog.getInstance(new View.OnClickListener() {
                        @Override
                            public void onClick(View v) {
                            if(v.getId() == R.id.positive){
                                    YUtils.startActivity(MyWalletActivity.this, AuthActivity.class);
                        }
                  }
             }).setImage(R.drawable.ic_yellow_light).setMessage("请先交纳押金~")
            .setPositiveString("去交纳押金").setNegativeString("取消")
                    .show(getSupportFragmentManager(),"");
                    }
               }else {
                        ConfirmDialog.getInstance(new View.OnClickListener() {
                                @Override
                                  public void onClick(View v) {
                            if(v.getId() == R.id.positive){
                                YUtils.startActivity(MyWalletActivity.this, AuthActivity.class);
                        }
                    }
            }).setImage(R.drawable.ic_yellow_light).setMessage("请先交纳安全认证费~")
            .setPositiveString("交纳安全认证费").setNegativeString("取消")

            .show(getSupportFragmentManager(),"");

                 }

                }else {

                // Same deposit check as the branch above, used when no safety fee applies.
                if(App.getInstance(this).getCurrentUser().isDeposit()){
                    YUtils.startActivity(this , RechargeActivity.class);
                }else {
                    ConfirmDialog.getInstance(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getId() == R.id.positive){
                                YUtils.startActivity(MyWalletActivity.this, AuthActivity.class);
                            }
                        }
                    }).setImage(R.drawable.ic_yellow_light).setMessage("请先交纳押金~")
                            .setPositiveString("去交纳押金").setNegativeString("取消")
                            .show(getSupportFragmentManager(),"");
                }
                 }
                break;

            case R.id.pledge:
                if(App.getInstance(this).getCurrentUser().isDeposit()){
                    // Passes this activity as the listener, so confirming the dialog comes back
                    // into onClick as the R.id.positive case below.
                    ConfirmDialog.getInstance(MyWalletActivity.this).setImage(R.drawable.ic_cash).setMessage("押金会立即退回,退款后您将不能使用示例出行，确定退款么？")
                            .setNegativeString("取消").setPositiveString("押金退款")
                            .show(getSupportFragmentManager(),"");
                }else {
                    YUtils.startActivity(this,AuthActivity.class);
                }
                break;

            // Reads the current user afresh and shadows the field, so the refund checks use the
            // application's latest copy.
            case R.id.positive: {
                final User user = App.getInstance(this).getCurrentUser();
                // A non-empty order id means a trip is in progress, so the deposit cannot be
                // refunded yet.
                if(!TextUtils.isEmpty(user.getOrderId())) {
                    ToastUtils.showShort(this, "请先结束当前行程");
                } else if(user.getBalance() < 0){
                    ToastUtils.showShort(this,"您的余额不足，无法退款");
                }else {
                    final Map<String,String> mp = DataHandler.getNewParams("/account/refund");
                    mp.put(CM.TOKEN , user.getToken());
                    mp.put(CM.USER_ID, user.getUserId());
                    DataHandler.sendTrueRequest(mp, MyWalletActivity.this, new VolleyRequest.CallResult() {
                        @Override
                        public void handleMessage(JsonObject json) {
                            // Only a success code changes state. On any other code the screen
                            // stays as it was and shows no message here.
                            if(json.get(CM.Code).getAsInt() == CM.SUCCESS){
                                user.setDeposit(false);
                                // Persists the cleared deposit flag so that later reads of the
                                // current user see it.
                                App.getInstance(MyWalletActivity.this).cacheUser();
                                pledge.setText("未交纳，点击交纳");
                                YUtils.startActivity(MyWalletActivity.this,RefundSuccessActivity.class);
                            }
                        }
                    },true);
                }
                break;
            }
            case R.id.refund_balance:
                // A flag of 0 means no balance refund is pending. Any other value shows the
                // processing notice instead.
                if(user.getIsRefundBalance() == 0){
                    // A zero or negative balance cannot start a balance refund, so the dialog is
                    // never shown in that case.
                    if(user.getBalance()<=0) {
                        ToastUtils.showShort(this, "余额不足，无法发起退款");
                    } else {
                        ConfirmDialog.getInstance(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(v.getId() == R.id.positive){
                                    refundBalance();
                                }
                            }
                        }).setImage(R.drawable.ic_cash).setMessage("申请余额退款，期间将不能使用示例出行，确定要退款吗？")
                                .setNegativeString("取消").setPositiveString("确定")
                                .show(getSupportFragmentManager(), "");
                    }
                } else {
                    // An information dialog with a single positive button. A null listener is
                    // passed, so this screen gives the tap no action.
                    ConfirmDialog.getInstance(null).setImage(R.drawable.ic_text_clock)
                            .setMessage("余额退款申请处理中，如果申请成功，余额会退款至您的账户。")
                            .setPositiveString("确定")
                            .show(this.getSupportFragmentManager(),"");
                }
                break;

        }
    }

    /**
     * Posts the balance-refund request. It runs only from the confirmation dialog, after the
     * balance was checked to be positive.
     */
    private void refundBalance(){
        final Map<String,String> map = DataHandler.getNewParams("/account/bikeRefund");
        map.put(CM.TOKEN , user.getToken());
        map.put(CM.USER_ID, user.getUserId());
        DataHandler.sendTrueRequest(map, this, new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                // On success, marks the refund pending both on the user and in the label without
                // re-requesting the wallet. The next onStart refresh then takes the server's flag.
                if(DataHandler.success(json)){
                    user.setIsRefundBalance(1);
                    refundBalance.setText("退款中");
                    refundBalance.setActivated(true);
                    ToastUtils.showShort(MyWalletActivity.this, "余额申请退款成功，请耐心等候");
                }
            }
        },true);
    }

}
