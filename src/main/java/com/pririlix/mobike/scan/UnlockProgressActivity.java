/*
 * Plays a fixed four-second unlock animation. The progress bar is animated linearly from 0 to 100,
 * and on every frame a label shows the same value as a percentage. The progress does not depend on
 * any outside input.
 */
package com.pririlix.mobike.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririlix.mobike.R;
import com.pririlix.mobike.ui.BaseActivity;

public class UnlockProgressActivity extends BaseActivity {

    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_progress_act);
        setupAppbar();
        progressText = $(R.id.progress_text);

        ProgressBar pb = $(R.id.unlock_progress);
        // Animates the bar through its "progress" property setter, so the bar needs no code of its
        // own to advance.
        ObjectAnimator animator = ObjectAnimator.ofInt(pb, "progress", 0, 100);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction runs from 0 to 1, so the cast gives 0 to 100. With the
                // linear interpolator, 2000 ms in gives 50 and the label reads "开锁中50%" (unlocking
                // 50%).
                int x = (int) (animation.getAnimatedFraction() * 100);
                progressText.setText("开锁中" + x + "%");
            }
        });
    }
}
