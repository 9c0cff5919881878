/*
 * Adds a fragment to a container view of an activity.
 */
package com.pririlix.mobike.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Activity与Fragment的辅助方法
 */
public class ActivityUtils {

    /**
     * 把fragment加入到frameId所指的容器中
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        // commit only schedules the transaction, so the fragment is not attached yet when this
        // returns.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
