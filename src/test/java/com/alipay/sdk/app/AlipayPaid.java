package com.alipay.sdk.app;

/** Test switch of the Alipay stand-in: its PayTask answers paid ("9000") while set. */
public final class AlipayPaid {
    public static void set(boolean paid) {
        PayTask.paid = paid;
    }
}
