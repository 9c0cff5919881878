/*
 * Stand-in for the WeChat SDK's BaseReq (WeChat Pay is a billing service with its own app and
 * server, not available here): a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
