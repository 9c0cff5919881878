/*
 * Stand-in for the Umeng share SDK's ShareAction (sharing goes through the WeChat/QQ apps and their
 * servers, not available here): keeps what is to be shared; share() cannot share and says so to the
 * user with a toast (the app registers no share listener).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String title, text, targetUrl;
    private SHARE_MEDIA platform;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void share() {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
    }
}
