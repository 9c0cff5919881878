/*
 * Stand-in for the Alipay SDK's EnvUtils (Alipay is a billing service with its own app and server,
 * not available here): keeps which Alipay environment payments are meant for.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum e) {
        env = e;
    }
}
