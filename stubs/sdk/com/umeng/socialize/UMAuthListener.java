/*
 * Stand-in for the Umeng share SDK's UMAuthListener (WeChat/QQ sign-in goes through those apps and
 * their servers, not available here): the result of a sign-in or profile request; action 0 is
 * sign-in, 2 the profile.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
