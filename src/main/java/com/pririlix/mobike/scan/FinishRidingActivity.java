/*
 * Summary screen shown when a ride ends. onCreate reads the trip id, start time, fee string and
 * coupon value from the launching intent, builds the share link and fills in duration, rounded
 * balance and charged amount. onClick sends taps to repair report, deal detail, journey detail,
 * photo upload or the share dialog, which is built on the first share tap. onShareClick then asks
 * the server for share credit at most once per activity instance, guarded by a flag.
 */
package com.pririlix.mobike.scan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.ShareContent;
import com.pririlix.mobike.io.DataHandler;
import com.pririlix.mobike.io.VolleyRequest;
import com.pririlix.mobike.service.ReportActivity;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.ui.ShareDialog;
import com.pririlix.mobike.usercenter.track.JourneyDetailAct;
import com.pririlix.mobike.usercenter.wallet.DealDetailActivity;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.NormalItemView;

import java.math.BigDecimal;
import java.util.Map;

public class FinishRidingActivity extends BaseActivity implements View.OnClickListener, ShareDialog.OnShareClickListener {
    private NormalItemView ridingDurationItem;
    private NormalItemView walletItem;
    private NormalItemView detailItem;
    private ShareDialog shareDialog;

    /**
     * tripId is passed on to journey detail, photo upload and the share-credit request; url is the
     * share link built once in onCreate.
     */
    private String tripId, url;
    /**
     * Set on the first share click so credit is requested only once, however often the dialog is
     * used; it is not saved, so a recreated activity starts false again.
     */
    private boolean shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        tripId = getIntent().getStringExtra(CM.ExtraString);
        SharedPreferences preferences = getSharedPreferences(CM.Prefer, MODE_PRIVATE);
        // With no stored prefix the link is only "?tripId=...", and a missing trip id gives
        // "?tripId=null".
        url = preferences.getString(CM.JourneyShare, "") + "?tripId=" + tripId;        // journey share link

        setContentView(R.layout.activity_finish_riding);
        setupAppbar();

        ridingDurationItem = $(R.id.riding_duration);
        walletItem = $(R.id.wallet);
        detailItem = $(R.id.detail);
        ridingDurationItem.setInitItemView(R.string.journey_duration, false, true, null);
        walletItem.setInitItemView(R.string.wallet, false, true, null);
        detailItem.setInitItemView(R.string.journey_detail, true, true, this);

        long timeNow = System.currentTimeMillis();
        // A missing start time defaults to now, so the duration is computed from 0 ms.
        long startTime = getIntent().getLongExtra(CM.ExtraLong, timeNow);

        double fee = getIntent().getDoubleExtra("fee", 0);
        String fee1 = getIntent().getStringExtra("fee1");
        double couponValue = getIntent().getDoubleExtra("couponValue", 0);
        double balance = App.getInstance(this).getCurrentUser().getBalance();
        BigDecimal b = BigDecimal.valueOf(balance);
        // Rounded half up to one decimal, e.g. 12.35 becomes 12.4; BigDecimal.valueOf uses the
        // double's shortest text form, so 12.35 is not seen as 12.3499.
        double roundedBalance = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        ((TextView) walletItem.findViewById(R.id.tvRight)).setText(roundedBalance+"元");
        ((TextView) ridingDurationItem.findViewById(R.id.tvRight)).setText(YUtils.getDuration(timeNow - startTime));

        // parseDouble throws if fee1 is missing or not numeric. The charged amount is subtracted
        // in decimal, e.g. fee 3.3 with coupon 1.1 shows 2.2, and clamped at zero, e.g. fee 1.0
        // with coupon 2.0 shows 0.0.
        fillText(R.id.fee, String.valueOf(BigDecimal.valueOf(Double.parseDouble(fee1))
                .subtract(BigDecimal.valueOf(couponValue)).max(BigDecimal.ZERO).doubleValue()));
        // The total line shows the fee1 string as received, while the line above shows the
        // computed charge.
        fillText(R.id.journey_fee, "行程总费用"+fee1+"元");
        fillText(R.id.couponValue, "优惠券抵扣"+couponValue+"元");

        $(R.id.take_photo).setOnClickListener(this);
        $(R.id.share).setOnClickListener(this);
        $(R.id.deal_detail).setOnClickListener(this);
        $(R.id.bn_report_repair).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_report_repair:
                YUtils.startActivity(this, ReportActivity.class);
                break;
            case R.id.deal_detail:
                YUtils.startActivity(this, DealDetailActivity.class);
                break;
            case R.id.detail:
                Bundle b = new Bundle();
                b.putString(CM.ExtraString, tripId);
                YUtils.startActivity(this, JourneyDetailAct.class, b);
                break;
            case R.id.share:
                if (shareDialog == null) {
                    ShareContent shareContent = new ShareContent(url,
                            "我在【" + getString(R.string.app_name) + "】完成了一次骑行，快来围观吧！",
                            getString(R.string.app_name) + "，爱骑行，享生活。");
                    shareDialog = ShareDialog.newInstance(shareContent);
                    shareDialog.setOnShareClickListener(this);
                }
                // The dialog is kept and reused, so its share content stays as built on the first
                // tap.
                shareDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.take_photo:
                Bundle b1 = new Bundle();
                b1.putString(CM.ExtraString, tripId);
                YUtils.startActivity(this, UploadBikeActivity.class, b1);
                break;
        }
    }

    @Override
    public void onShareClick() {
        if (!shared) {
            shared = true;
            Map<String, String> map = DataHandler.getNewParams("/user/addShareCreditScores");
            map.put("orderId", tripId);
            map.put(CM.TOKEN, App.getInstance(this).gettoken());
            map.put(CM.USER_ID, App.getInstance(this).getuserid());
            // The reply is ignored; the flag is already set, so a failed request is not sent again
            // from this screen.
            DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {
                @Override
                public void handleMessage(JsonObject jsonObject) {

                }
            });
        }
    }
}
