/*
 * Base screen for runtime permissions. requestPermission records the request code, then either
 * calls permissionSuccess at once or asks the system. onRequestPermissionsResult calls
 * permissionSuccess only when every permission came back granted. Subclasses override
 * permissionSuccess, and a denial produces no callback.
 */
package com.pririlix.mobike.utils;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pririlix.mobike.ui.BaseActivity;

/**
 * 运行时权限：requestPermission申请，全部授予后回调permissionSuccess
 */
public class MPermissionsActivity extends BaseActivity {
    /**
     * Holds the code of the latest request and is -1 until the first one; results that carry any
     * other code are ignored.
     */
    private int mRequestCode = -1;

    /**
     * 已全部授予时立即回调，否则弹出系统申请框
     */
    public void requestPermission(String[] permissions, int requestCode) {
        mRequestCode = requestCode;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to ask for the whole array again.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result array is empty when the request was interrupted.
        if (requestCode != mRequestCode || grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        permissionSuccess(requestCode);
    }

    /**
     * 权限已全部授予，子类覆写
     */
    public void permissionSuccess(int requestCode) {
    }
}
