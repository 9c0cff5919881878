package com.pririlix.mobike.io;

import com.android.volley.toolbox.HurlStack;

/**
 * Volley的网络栈：请求经HttpURLConnection发出，https地址使用系统默认的TLS配置与证书校验。
 * 超时由每个请求的重试策略决定（见DataHandler）
 */
public class HttpsHurlStack extends HurlStack {
}
