/*
 * Stand-in for the WeChat SDK's PayReq (WeChat Pay is a billing service with its own app and
 * server, not available here): the fields of a payment request, as the app's server gives them.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
