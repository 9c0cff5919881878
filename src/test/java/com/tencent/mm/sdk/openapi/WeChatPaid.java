package com.tencent.mm.sdk.openapi;

/** Test switch of the WeChat stand-in: WeChat is present and pays while set. */
public final class WeChatPaid {
    public static void set(boolean paid) {
        WXAPIFactory.paid = paid;
    }
}
