/*
 * An ImageView whose background is an oval ShapeDrawable in the CIRCLE_BG_LIGHT colour, raised by
 * a 4 dp elevation. This gives a shadowed circle behind whatever image it shows.
 */
package com.pririlix.mobike.widget.recycler;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 承载加载圈的圆形底图，带阴影
 */
public class CircleProgressImage extends ImageView {

    private static final int CIRCLE_BG_LIGHT = 0xFFFAFAFA;
    private static final float ELEVATION_DP = 4;

    public CircleProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(CIRCLE_BG_LIGHT);
        setBackground(circle);
        // Converts dp to px; at density 3, 4 dp becomes 12 px of elevation.
        ViewCompat.setElevation(this, ELEVATION_DP * getResources().getDisplayMetrics().density);
    }
}
