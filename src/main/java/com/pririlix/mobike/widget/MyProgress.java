/*
 * Builds a title-less Dialog whose content is the widget_progress_dialog layout and returns it
 * without showing it.
 */
package com.pririlix.mobike.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.pririlix.mobike.R;

/**
 * 加载中对话框，由调用方决定何时显示、关闭
 */
public class MyProgress {

    public static Dialog getDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_progress_dialog);
        return dialog;
    }
}
