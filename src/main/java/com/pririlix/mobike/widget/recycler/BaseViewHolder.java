/*
 * A RecyclerView holder that looks up each child view of its item by id once and keeps it in a
 * SparseArray. Chainable setters for text, image, visibility and item clicks are built on that
 * lookup.
 */
package com.pririlix.mobike.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 缓存子视图的ViewHolder
 *
 * @see RecyclerAdapter
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * A cache keyed by view id, so that later lookups skip findViewById.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // If findViewById also finds nothing, null is stored, and the view is searched for again
        // on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This is an unchecked cast, so the caller's target type must match the real view, or the
        // assignment throws ClassCastException.
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        // Hiding uses GONE, so a hidden view takes up no space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 整个条目的点击
     */
    public BaseViewHolder setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }
}
