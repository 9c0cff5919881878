/*
 * A RecyclerView item decoration that reserves a gap after each item except the last and paints a
 * drawable into that gap. getItemOffsets and onDraw share isHorizontal, getSize and isLast, so the
 * reserved space and the painted line agree in axis and thickness. Only a horizontal
 * LinearLayoutManager counts as horizontal; every other layout manager is treated as vertical.
 * With no drawable, the gap is still reserved but nothing is painted.
 */
package com.pririlix.mobike.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 线性列表的分割线，方向随LinearLayoutManager：竖直列表画横线，水平列表画竖线；最后一项后不画
 */
public class LinearDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mSize;
    private int mPaddingStart;
    private int mPaddingEnd;

    public LinearDivider(Context context, int colorRes, int size) {
        this(context, colorRes, size, 0, 0);
    }

    /**
     * @param colorRes     颜色资源，0为无色
     * @param size         分割线粗细(px)
     * @param paddingStart 分割线起端留白(px)
     * @param paddingEnd   分割线末端留白(px)
     */
    public LinearDivider(Context context, int colorRes, int size, int paddingStart, int paddingEnd) {
        // A colorRes of 0 leaves no drawable, so the gap of size px is reserved but stays empty.
        Drawable divider = colorRes == 0 ? null : new ColorDrawable(context.getResources().getColor(colorRes));
        setDivider(divider, size, paddingStart, paddingEnd);
    }

    /**
     * 以图片替换分割线，size为0时用图片自身的尺寸
     */
    public void setDivider(Drawable divider, int size, int paddingStart, int paddingEnd) {
        mDivider = divider;
        mSize = size;
        mPaddingStart = paddingStart;
        mPaddingEnd = paddingEnd;
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    private int getSize(boolean horizontal) {
        // An explicit size takes priority, and with no drawable the size is used as it stands,
        // even 0. For example, size 0 with a 1x2 px image in a vertical list gives its intrinsic
        // height, 2; a negative intrinsic size is clamped to 0.
        if (mSize > 0 || mDivider == null) {
            return mSize;
        }
        return Math.max(0, horizontal ? mDivider.getIntrinsicWidth() : mDivider.getIntrinsicHeight());
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Any position at or past the final adapter index counts as last.
        return parent.getChildAdapterPosition(view) >= state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            // The last item gets zero offsets, so no divider follows it.
            outRect.set(0, 0, 0, 0);
        } else if (isHorizontal(parent)) {
            // The gap goes on the right for horizontal lists and at the bottom for vertical ones,
            // which is where onDraw paints.
            outRect.set(0, 0, getSize(true), 0);
        } else {
            outRect.set(0, 0, 0, getSize(false));
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        int size = getSize(horizontal);
        // Only children that are currently laid out are visited, so only on-screen items get a
        // divider painted.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (horizontal) {
                // Adding the margin and the rounded translation makes the divider follow items as
                // they move in animations; for example, right 200, margin 8 and translationX 3.4
                // give left 211.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop() + mPaddingStart,
                        left + size, parent.getHeight() - parent.getPaddingBottom() - mPaddingEnd);
            } else {
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The line spans the parent's width minus its padding and the start and end
                // insets; for example, width 1080 with no padding and insets of 32 and 16 runs
                // from 32 to 1064.
                mDivider.setBounds(parent.getPaddingLeft() + mPaddingStart, top,
                        parent.getWidth() - parent.getPaddingRight() - mPaddingEnd, top + size);
            }
            mDivider.draw(c);
        }
    }
}
