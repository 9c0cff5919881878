/*
 * A Button that counts down from the moment it is first attached, timed with elapsedRealtime so
 * that wall-clock changes don't shift it. The runnable redraws the remaining seconds on each
 * whole-second boundary. Once no time is left, it sets the final text and, at most once, calls
 * onTimerFinish on the hosting Context if that Context implements the listener. Detaching removes
 * the pending runnable, and reattaching resumes against the same end time.
 */
package com.pririlix.mobike.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import com.pririlix.mobike.scan.UnlockCodeActivity;

/**
 * 倒计时按钮：显示到窗口后开始倒计时（UnlockCodeActivity.CHECKING_TIME），
 * 结束时通知所在的Context（须实现OnTimerFinishListener）
 */
public class TimerButton extends Button {

    private long mEndTime;
    private boolean mFinished;

    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            long left = mEndTime - SystemClock.elapsedRealtime();
            if (left > 0) {
                // 向上取整，例如剩余119.5秒显示120秒
                setText("解锁倒计时" + (left + 999) / 1000 + "秒");
                // Waits until the next whole-second boundary. For example, 2300 ms left gives 299
                // % 1000 + 1 = 300, so the next run sees 2000 and shows 2; 2000 ms left gives 999
                // + 1 = 1000.
                postDelayed(this, (left - 1) % 1000 + 1);
            } else if (!mFinished) {
                mFinished = true;
                setText("解锁倒计时0秒");
                if (getContext() instanceof OnTimerFinishListener) {
                    ((OnTimerFinishListener) getContext()).onTimerFinish();
                }
            }
        }
    };

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An end time of 0 means none is set yet, so a reattach keeps the original deadline
        // instead of restarting the count.
        if (mEndTime == 0) {
            mEndTime = SystemClock.elapsedRealtime() + UnlockCodeActivity.CHECKING_TIME;
        }
        mTickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTickRunnable);
    }

    public interface OnTimerFinishListener {
        void onTimerFinish();
    }
}
