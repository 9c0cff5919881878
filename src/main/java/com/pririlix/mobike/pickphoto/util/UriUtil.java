/*
 * Builds a Uri from a scheme and a path, with an empty authority, so a file path gets the
 * triple-slash form.
 */
package com.pririlix.mobike.pickphoto.util;

import android.net.Uri;

public class UriUtil {

    /**
     * 由本地路径生成指定scheme的Uri，如 ("/sdcard/a.jpg", "file") 得到 file:///sdcard/a.jpg
     */
    public static Uri generatorUri(String path, String scheme) {
        return new Uri.Builder().scheme(scheme).authority("").path(path).build();
    }
}
