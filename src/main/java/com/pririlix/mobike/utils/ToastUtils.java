/*
 * Shows short or long toasts and skips them when no context is given.
 */
package com.pririlix.mobike.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class ToastUtils {

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Both public methods route here, so the null check covers each of them.
     */
    private static void show(Context context, CharSequence text, int duration) {
        // 已脱离界面的Fragment传来的context为null
        if (context == null) return;
        Toast.makeText(context, text, duration).show();
    }
}
