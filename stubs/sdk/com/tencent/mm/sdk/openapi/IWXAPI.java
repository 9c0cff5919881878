/*
 * Stand-in for the WeChat SDK's IWXAPI (WeChat Pay is a billing service with its own app and
 * server, not available here): the link to the WeChat app; see WXAPIFactory for what it answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
