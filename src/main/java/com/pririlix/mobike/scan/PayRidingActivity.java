/*
 * Finishes the current ride: it shows the fee passed in the launching intent, lets the user pick a
 * coupon that lowers the displayed amount, and runs FinishTask when the user confirms. FinishTask
 * thins the current order's stored trace points in the background. It then sends them, with the
 * end position and any coupon, to the finish-order endpoint. On success it clears the order fields
 * of the cached user, stops the trace service, wipes the trace database and opens the home and
 * finish screens. Code 310 instead re-reads the user from the server through orderErrorCallback.
 */
package com.pririlix.mobike.scan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.trace.TraceLocation;
import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.home.MainActivity;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.usercenter.track.LocationTraceService;
import com.pririlix.mobike.usercenter.track.TraceDataBase;
import com.pririlix.mobike.usercenter.wallet.CouponActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.MyProgress;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class PayRidingActivity extends BaseActivity implements View.OnClickListener {
    private TextView totalFeeBig, useCoupon;
    /**
     * fee comes from the "totalFee" extra and never changes here. couponValue and couponId are set
     * only by a coupon result; until then they are 0 and null, and they are passed on as they
     * stand.
     */
    private double fee, couponValue;
    private String couponId;

    /**
     * Thins the points off the UI thread, then builds and sends the request on the UI thread in
     * onPostExecute. The dialog it shows stays up until the server answers.
     */
    private class FinishTask extends AsyncTask<Void, Void, String> {
        //进度框
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            //加载弹窗
            progressDialog = MyProgress.getDialog(PayRidingActivity.this);
            // Back and outside touches cannot cancel the dialog, so the user cannot act again
            // while the request is open; only handleMessage dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            TraceDataBase dataBase = new TraceDataBase(getApplicationContext());
            final User user = App.getInstance(PayRidingActivity.this).getCurrentUser();
            // Reads every stored trace point recorded under the current order id.
            List<TraceLocation> locations = dataBase.queryList(user.getOrderId());
            // Caps the list at 150 points by removing size-150 points spread evenly. span is the
            // quotient size/(count+1) with its fraction, and indices are removed from the highest
            // down so the lower ones are not shifted. Example: 200 points give count 50 and span
            // 3.92, so indices 196, 192, ... 4 are removed and 150 points remain.
            if (locations.size() > 150) {
                int count = locations.size() - 150;
                float span = (float) locations.size() / (count + 1);
                for (int i = count; i >= 1; i--) {
                    int index = Math.round(i * span);
                    locations.remove(index);
                }
            }
            // Each point is appended as ",longitude_latitude" and the first comma is cut off
            // below. Two points give "lng1_lat1,lng2_lat2"; no points give an empty string.
            StringBuilder locationSB = new StringBuilder("");
            for (TraceLocation traceLocation : locations) {
                locationSB.append("," + traceLocation.getLongitude() + "_" + traceLocation.getLatitude());
            }
            return locations.isEmpty() ? locationSB.toString() : locationSB.substring(1);
        }

        @Override
        protected void onPostExecute(String locations) {
            // Runs on the UI thread with the joined point string. A missing end position is sent
            // as "0" rather than left out, and couponId is added only when a coupon was chosen.
            Map<String, String> mp = DataHandler.getNewParams("/home/finishOrder");
            final User user = App.getInstance(PayRidingActivity.this).getCurrentUser();
            mp.put(CM.TOKEN, user.getToken());
            mp.put(CM.USER_ID, user.getUserId());
            mp.put("endPointX", TextUtils.isEmpty(user.getLongitude()) ? "0" : user.getLongitude());
            mp.put("endPointY", TextUtils.isEmpty(user.getLatitude()) ? "0" : user.getLatitude());
            mp.put("orderId", user.getOrderId());
            mp.put("locations", locations);
            if (!TextUtils.isEmpty(couponId))
                mp.put("couponId", couponId);
            DataHandler.sendTrueRequest(mp, PayRidingActivity.this, new VolleyRequest.CallResult() {
                @Override
                public void handleMessage(JsonObject json) {
                    // The dialog is dismissed for every response code, including codes that
                    // neither branch handles.
                    progressDialog.dismiss();
                    int code = json.get(CM.Code).getAsInt();
                    if (code == CM.SUCCESS) {
                        stopService(new Intent(PayRidingActivity.this, LocationTraceService.class));
                        clearLocationtrace();
                        // Start time and order id are read before the user record is cleared
                        // below, so the finish screen still receives the values of the order just
                        // closed.
                        long startTime = user.getOrderStartTime();
                        String orderId = user.getOrderId();
                        user.setOrderId("");
                        user.setBalance(json.get(CM.Data).getAsJsonObject().get("userBalance").getAsDouble());
                        user.setBikeNo("");
                        user.setUnlockNo("");
                        user.setOrderStartTime(0L);
                        // Persists the cleared order fields and the new balance from the response,
                        // so a later start does not see an open order.
                        App.getInstance(PayRidingActivity.this).cacheUser();
                        // The home screen is started first and the finish screen on top of it;
                        // then this screen closes.
                        YUtils.startActivity(PayRidingActivity.this, MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("fee1", json.get(CM.Data).getAsJsonObject().get("orderAmount").getAsString());
                        bundle.putDouble("fee", fee);
                        bundle.putDouble("couponValue", couponValue);
                        bundle.putLong(CM.ExtraLong, startTime);
                        bundle.putString(CM.ExtraString, orderId);
                        YUtils.startActivity(PayRidingActivity.this, FinishRidingActivity.class, bundle);
                        finish();
                    } else if (code == 310) {
                        Map<String, String> mp = DataHandler.getNewParams("/user/findusermessage");
                        mp.put(CM.TOKEN, user.getToken());
                        mp.put(CM.USER_ID, user.getUserId());
                        DataHandler.sendTrueRequest(mp, PayRidingActivity.this, orderErrorCallback, true);
                    }
                }
            }, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_riding_act);
        setupAppbar();
        TextView serviceNum = $(R.id.call_service);
        serviceNum.setOnClickListener(this);
        // The service number comes from shared preferences and is empty if it was never stored;
        // onClick dials the same value.
        serviceNum.setText("联系客服 " + getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber, ""));
        $(R.id.bn_sure).setOnClickListener(this);
        // A missing extra gives a fee of 0.
        fee = getIntent().getDoubleExtra("totalFee", 0);
        totalFeeBig = $(R.id.total_fee_big);
        TextView totalFee = $(R.id.total_fee);
        totalFeeBig.setText(String.valueOf(fee));
        totalFee.setText("总费用：" + fee + "元");
        useCoupon = $(R.id.using_coupon);
        useCoupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bn_sure) {
            reqFinishRide();
        } else if (v.getId() == R.id.using_coupon) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("use", true);
            // Request code 157 is matched in onActivityResult; the coupon screen receives the
            // "use" flag.
            YUtils.startActivityForResult(this, CouponActivity.class, bundle, 157);
        } else if (v.getId() == R.id.call_service) {
            // ACTION_DIAL only opens the dialer with the number filled in; placing the call is
            // left to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSharedPreferences(CM.Prefer, Context.MODE_PRIVATE).getString(CM.ServiceNumber, "")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void reqFinishRide() {
        // Returns with no feedback here when there is no network or when YUtils.openGpsIfNot
        // returns false, so FinishTask runs only when both checks pass.
        if (!DataHandler.isNetworkConnected(this)) return;
        if (!YUtils.openGpsIfNot(this)) return;
        new FinishTask().execute();
    }

    /**
     * Handles the user record fetched after code 310. Only when that record has no order id does
     * it become the local user, with the local token copied into it, and the screen moves to home,
     * opens the finish screen with this screen's fee and closes. Otherwise nothing happens and the
     * pay screen stays open.
     */
    private VolleyRequest.CallResult orderErrorCallback = new VolleyRequest.CallResult() {
        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                User user = YUtils.fromJson(json.get(CM.Data).getAsJsonObject().get("user"), User.class);
                if (TextUtils.isEmpty(user.getOrderId())) {
                    final User oldUser = App.getInstance(PayRidingActivity.this).getCurrentUser();
                    long startTime = oldUser.getOrderStartTime();
                    String orderId = oldUser.getOrderId();
                    user.setToken(oldUser.getToken());
                    App.getInstance(PayRidingActivity.this).setUser(user);

                    Intent it = new Intent(PayRidingActivity.this, MainActivity.class);
                    startActivity(it);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("fee", fee);
                    bundle.putDouble("couponValue", couponValue);
                    bundle.putLong(CM.ExtraLong, startTime);
                    bundle.putString(CM.ExtraString, orderId);
                    bundle.putString("fee1", String.valueOf(fee));
                    YUtils.startActivity(PayRidingActivity.this, FinishRidingActivity.class, bundle);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of request 157 changes the coupon fields; a cancelled pick
        // keeps the previous coupon.
        if (resultCode == RESULT_OK && requestCode == 157) {
            couponId = data.getStringExtra("couponId");
            couponValue = data.getDoubleExtra("couponValue", 0);
            useCoupon.setText("用车券抵扣：" + couponValue + "元");
            // The shown amount is subtracted in decimal and never drops below zero: fee 2.3 with
            // coupon 1.0 shows 1.3, and fee 3.0 with coupon 5.0 shows "0". The fee field itself is
            // not reduced.
            totalFeeBig.setText(fee >= couponValue ? String.valueOf(BigDecimal.valueOf(fee)
                    .subtract(BigDecimal.valueOf(couponValue)).doubleValue()) : "0");
        }
    }

    /**
     * Deletes all trace rows on a new thread, keeping the database work off the UI thread. The
     * screen moves on without waiting for it.
     */
    private void clearLocationtrace() {
        new Thread() {
            @Override
            public void run() {
                TraceDataBase dataBase = new TraceDataBase(getApplicationContext());
                dataBase.deleteAll();
            }
        }.start();
    }
}
