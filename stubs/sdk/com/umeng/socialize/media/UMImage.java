/*
 * Stand-in for the Umeng share SDK's UMImage (sharing goes through the WeChat/QQ apps, not available
 * here): an image to share, given as a drawable of the app.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
