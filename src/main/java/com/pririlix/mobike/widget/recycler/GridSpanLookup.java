/*
 * Gives grid cells one span each, except view types above RecyclerAdapter.NORMAL (top, empty,
 * error and loading rows), which fill the whole row of spanCount spans.
 */
package com.pririlix.mobike.widget.recycler;

import android.support.v7.widget.GridLayoutManager;

public class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

	private RecyclerAdapter adp;

	private int spanCount;

	public GridSpanLookup(RecyclerAdapter adp, int spanCount) {
		this.adp = adp;
		this.spanCount = spanCount;
	}

	@Override
	public int getSpanSize(int position) {
		return adp.getItemViewType(position) > RecyclerAdapter.NORMAL ? spanCount : 1;
	}
}
