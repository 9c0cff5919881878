/*
 * A vertical LinearLayout that inflates widget_normal_item into itself. It offers one setter that
 * fills the left title, toggles the arrow and divider views, and can make the whole row clickable.
 */
package com.pririlix.mobike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlix.mobike.R;

/**
 * 通用条目：左侧标题，右侧内容 tvRight，可选右箭头和底部分割线
 */
public class NormalItemView extends LinearLayout {

    private TextView tvLeft;
    private View arrow;
    private View divider;

    public NormalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot set to true, the layout's children hang directly under this view, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_normal_item, this, true);
        tvLeft = findViewById(R.id.tvLeft);
        arrow = findViewById(R.id.item_arrow);
        divider = findViewById(R.id.item_divider);
    }

    /**
     * @param titleRes    标题
     * @param showArrow   是否可点击（显示右箭头）
     * @param showDivider 是否显示底部分割线
     * @param listener    整个条目的点击监听，可为null
     */
    public void setInitItemView(int titleRes, boolean showArrow, boolean showDivider, View.OnClickListener listener) {
        tvLeft.setText(titleRes);
        arrow.setVisibility(showArrow ? VISIBLE : GONE);
        divider.setVisibility(showDivider ? VISIBLE : GONE);
        // A null listener leaves any click listener set earlier in place rather than clearing it.
        if (listener != null) {
            setOnClickListener(listener);
        }
    }
}
