/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA (sharing and WeChat/QQ sign-in go through those
 * apps and their servers, not available here): the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
