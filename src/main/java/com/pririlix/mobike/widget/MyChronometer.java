/*
 * Shows the time elapsed since a wall-clock base as formatted text and, while started and attached
 * to a window, refreshes it about once per second and calls an optional tick listener. start sets
 * one flag and the attach and detach callbacks set another. updateRunning combines the two, so the
 * tick runnable is posted only while both hold and is removed when either drops. The text is also
 * set once at construction and on each setBase; there is no stop method.
 */
package com.pririlix.mobike.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 计时器：以墙上时间 System.currentTimeMillis() 为基准，每秒刷新已用时间并回调
 */
public class MyChronometer extends TextView {

    private long mBase;
    private boolean mStarted;
    private boolean mAttached;
    private boolean mRunning;
    private OnChronometerTickListener mOnChronometerTickListener;

    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                tick();
                // 对齐到下一个整秒
                postDelayed(mTickRunnable, 1000 - Math.abs(System.currentTimeMillis() - mBase) % 1000);
            }
        }
    };

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBase = System.currentTimeMillis();
        updateText();
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    /**
     * @param base 开始时间，墙上时间毫秒数
     */
    public void setBase(long base) {
        mBase = base;
        updateText();
    }

    public long getBase() {
        return mBase;
    }

    public void start() {
        mStarted = true;
        updateRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        updateRunning();
    }

    private void updateRunning() {
        // If start() runs before the view is attached, it only sets mStarted, and ticking begins
        // later in onAttachedToWindow.
        boolean running = mStarted && mAttached;
        // Acting only on a change keeps repeated start() or attach calls from starting a second
        // chain of posted runnables.
        if (running != mRunning) {
            mRunning = running;
            if (running) {
                // The first tick runs at once, and that run posts the following ones.
                mTickRunnable.run();
            } else {
                removeCallbacks(mTickRunnable);
            }
        }
    }

    private void tick() {
        updateText();
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }

    private void updateText() {
        // A base in the future is clamped to zero rather than shown as negative; formatElapsedTime
        // renders, for example, 75 s as "01:15".
        long seconds = Math.max(0, System.currentTimeMillis() - mBase) / 1000;
        setText(DateUtils.formatElapsedTime(seconds));
    }

    public interface OnChronometerTickListener {
        void onChronometerTick(MyChronometer chronometer);
    }
}
