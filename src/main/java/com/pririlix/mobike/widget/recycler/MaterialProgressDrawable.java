/*
 * A Drawable that wraps a support-library CircularProgressDrawable. Drawing, bounds, alpha, colour
 * filter, and start, stop and isRunning are all forwarded to it, while its own intrinsic size is
 * fixed at 40 dp in pixels. It registers itself as the inner drawable's callback and passes
 * invalidate and schedule requests on through its own callback, so the view that hosts it redraws
 * the animation frames.
 */
package com.pririlix.mobike.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * Material风格的转圈加载图，绘制与动画交给支持库的CircularProgressDrawable；
 * 默认尺寸40dp，与下拉刷新的加载圈一致
 */
public class MaterialProgressDrawable extends Drawable implements Animatable, Drawable.Callback {

    private static final int CIRCLE_DIAMETER = 40;

    private final CircularProgressDrawable mProgress;
    private final int mDiameter;

    /**
     * @param parent 承载此图的视图；重绘经Drawable回调到达它，无需另外持有
     */
    public MaterialProgressDrawable(Context context, View parent) {
        mProgress = new CircularProgressDrawable(context);
        // The DEFAULT style gives the inner drawable its standard stroke width and radius.
        mProgress.setStyle(CircularProgressDrawable.DEFAULT);
        // 转发重绘请求给宿主视图
        mProgress.setCallback(this);
        // Example: density 2.0 gives 80 px, and 1.5 gives 60 px; the cast truncates any fraction.
        mDiameter = (int) (CIRCLE_DIAMETER * context.getResources().getDisplayMetrics().density);
    }

    public void setBackgroundColor(int color) {
        mProgress.setBackgroundColor(color);
    }

    public void setColorSchemeColors(int... colors) {
        mProgress.setColorSchemeColors(colors);
    }

    @Override
    public void draw(Canvas canvas) {
        mProgress.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the inner drawable's bounds equal to this drawable's own; without it, the inner
        // drawable would draw into empty bounds.
        mProgress.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDiameter;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDiameter;
    }

    @Override
    public void setAlpha(int alpha) {
        mProgress.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return mProgress.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mProgress.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT regardless of the current alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        mProgress.start();
    }

    @Override
    public void stop() {
        mProgress.stop();
    }

    @Override
    public boolean isRunning() {
        return mProgress.isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // invalidateSelf sends the request to whatever callback was set on this drawable, not to
        // the inner one.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
