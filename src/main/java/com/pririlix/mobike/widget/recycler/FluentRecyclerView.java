/*
 * Intercepts touches for scrolling only once the tracked pointer has moved past the system touch
 * slop along an axis the layout manager can scroll. Down and pointer-down events record that
 * pointer's start point and are still passed to RecyclerView's own handling. Move events are
 * checked against the start point until the view is dragging, after which the superclass decides
 * alone.
 */
package com.pririlix.mobike.widget.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class FluentRecyclerView extends RecyclerView {
	public FluentRecyclerView(Context context) {
		this(context, null);
	}

	public FluentRecyclerView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FluentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	private static final int INVALID_POINTER = -1;

	/**
	 * The newest pointer to go down is the one tracked, because both down cases overwrite this id
	 * and the start point.
	 */
	private int mScrollPointerId = INVALID_POINTER;

	private int mInitialTouchX;

	private int mInitialTouchY;

	private int mTouchSlop;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		final int action = MotionEventCompat.getActionMasked(e);
		final int actionIndex = MotionEventCompat.getActionIndex(e);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScrollPointerId = MotionEventCompat.getPointerId(e, 0);
			// Adding 0.5f before the cast rounds a non-negative coordinate to the nearest pixel,
			// so 10.6 becomes 11.
			mInitialTouchX = (int) (e.getX() + 0.5f);
			mInitialTouchY = (int) (e.getY() + 0.5f);
			return super.onInterceptTouchEvent(e);

		case MotionEventCompat.ACTION_POINTER_DOWN:
			mScrollPointerId = MotionEventCompat.getPointerId(e, actionIndex);
			mInitialTouchX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
			mInitialTouchY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
			return super.onInterceptTouchEvent(e);

		case MotionEvent.ACTION_MOVE: {
			final int index = MotionEventCompat.findPointerIndex(e, mScrollPointerId);
			// If the tracked pointer is missing from this event, for example after it lifted, the
			// move is not intercepted.
			if (index < 0) {
				return false;
			}

			final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
			final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
			if (getScrollState() != SCROLL_STATE_DRAGGING) {
				final int dx = x - mInitialTouchX;
				final int dy = y - mInitialTouchY;
				boolean startScroll = false;
				boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
				boolean canScrollVertically = getLayoutManager().canScrollVertically();
				// Example with slop 8 in a horizontal-only list: dx 10 and dy 20 passes the slop,
				// but |dx| < |dy| and there is no vertical scrolling, so the gesture is left to
				// the children.
				if (canScrollHorizontally && Math.abs(dx) > mTouchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
					startScroll = true;
				}
				if (canScrollVertically && Math.abs(dy) > mTouchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
					startScroll = true;
				}
				// Because of the short-circuit, the superclass does not see a move that has not
				// yet passed the slop, and false leaves the event with the child.
				return startScroll && super.onInterceptTouchEvent(e);
			}
			return super.onInterceptTouchEvent(e);
		}
		}
		return super.onInterceptTouchEvent(e);
	}
}
