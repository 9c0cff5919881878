/*
 * Makes a dialog window's status bar transparent by letting the window draw the system bar
 * backgrounds, on Lollipop and later only. A null dialog or window returns with no change.
 */
package com.pririlix.mobike.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框窗口的状态栏着色：透明，露出下层页面的状态栏
 */
public class TintedSystemBar {

    public static void setup(Dialog dialog) {
        // 未以对话框形式显示的DialogFragment没有dialog
        if (dialog == null || dialog.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = dialog.getWindow();
        // setStatusBarColor takes effect only while this flag is set on the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
