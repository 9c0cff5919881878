/*
 * Reads this app's version name from the package manager.
 */
package com.pririlix.mobike.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class VersionUtils {

    /**
     * 清单里的versionName，如"1.0"
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package cannot be found, this returns an empty string rather than
            // null.
            return "";
        }
    }
}
