/*
 * Shows the unlock code of the user's current bike as a horizontal row of single characters and
 * keeps the phone's flashlight available through CameraDelegate. On creation it records an order
 * start time if none is stored and starts LocationTraceService with the order id. The go button
 * and the timer callback both move on to RideTimingActivity in a fresh task and close this screen.
 */
package com.pririlix.mobike.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pririlix.mobike.App;
import com.pririlix.mobike.R;
import com.pririlix.mobike.bean.User;
import com.pririlix.mobike.service.ProblemActivity;
import com.pririlix.mobike.service.ReportRepairActivity;
import com.pririlix.mobike.ui.BaseActivity;
import com.pririlix.mobike.usercenter.track.LocationTraceService;
import com.pririlix.mobike.utils.YUtils;
import com.pririlix.mobike.widget.TimerButton;
import com.pririlix.mobike.widget.recycler.LinearDivider;

import java.util.ArrayList;
import java.util.List;

public class UnlockCodeActivity extends BaseActivity implements View.OnClickListener, TimerButton.OnTimerFinishListener {

    public final static String BIKE_NO = "bike_number";
    public final static String BIKE_PW = "bike_password";
    /**
     * Equals 120,000 ms; onCreate also uses it to test for an unset start time.
     */
    public final static long CHECKING_TIME = 1000 * 60 * 2;//解锁倒计时
    private String mBikeNo = "";
    private CameraDelegate mCamera;
    private View bnTorch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_code_act);
        setupAppbar();
        mCamera = new CameraDelegate(this);

        User user = App.getInstance(this).getCurrentUser();
        mBikeNo = user.getBikeNo();
        String mPassword = user.getUnlockNo();
        fillText(R.id.bike_no, "车辆编号" + YUtils.coverBikeNo(mBikeNo) + "的解锁码");
        $(R.id.bn_problem).setOnClickListener(this);
        $(R.id.bn_flash_light).setOnClickListener(this);
        bnTorch = $(R.id.bn_flash_light);
        $(R.id.go).setOnClickListener(this);
        //尚未记录开始时间时，以当前时间作为开始时间
        long timeNow = System.currentTimeMillis();
        // The sum equals CHECKING_TIME only when the stored start time is 0, e.g. 0 + 120000 ==
        // 120000. The new time is cached, so a reopened screen keeps the first value.
        if (user.getOrderStartTime() + CHECKING_TIME == CHECKING_TIME) {
            user.setOrderStartTime(timeNow);
            App.getInstance(this).cacheUser();
            timeNow += CHECKING_TIME;
        }
        RecyclerView review = $(R.id.recycler_code);
        review.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        review.addItemDecoration(new LinearDivider(this, R.color.translucent, getResources().getDimensionPixelSize(R.dimen.bike_code_pading), 0, 0));
        // One list item per code character; an empty or missing code gives an empty row.
        List<Character> data = new ArrayList<>();
        if (!TextUtils.isEmpty(mPassword)) {
            for (int i = 0; i < mPassword.length(); i++)
                data.add(mPassword.charAt(i));
        }
        review.setAdapter(new CodeAdapter(this, data));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {//更改颜色，把下划线去掉
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                UnlockCodeActivity.this.onClick(widget);
            }
        };

        Intent intent = new Intent(this, LocationTraceService.class);
        intent.putExtra(LocationTraceService.TRACE, user.getOrderId());
        // The trace service is started with the current order id under "t_r_a".
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera.setupCamera();
        // onPause released the camera, so after the camera is set up again the flash is toggled
        // when the button still shows it as active.
        if (bnTorch.isActivated())
            mCamera.toggleFlash();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCamera.releaseCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_flash_light:
                mCamera.setupCamera();
                // The button's activated state flips only when toggleFlash returns true, so it
                // follows the flash.
                if (mCamera.toggleFlash())
                    bnTorch.setActivated(!bnTorch.isActivated());
                break;
            case R.id.bn_problem:
                YUtils.startActivity(this, ProblemActivity.class);
                break;
            case R.id.bn_report_repair:
                YUtils.startActivity(this, ReportRepairActivity.class);
                break;
            case R.id.go:
                // Go skips waiting for the timer and takes the same exit.
                onTimerFinish();
                break;
        }
    }

    @Override
    public void onTimerFinish() {
        Intent it = new Intent(this, RideTimingActivity.class);
        // The ride screen shows the unlock code again.
        it.putExtra(BIKE_PW, App.getInstance(this).getCurrentUser().getUnlockNo());
        // NEW_TASK with CLEAR_TASK drops the existing task, so back from the ride screen does not
        // return to this screen or earlier ones.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }
}
