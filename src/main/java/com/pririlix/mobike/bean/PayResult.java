/*
 * Wraps the raw payment result map and keeps only its resultStatus entry; a null map or a missing
 * key leaves the status null.
 */
package com.pririlix.mobike.bean;

import java.util.Map;

/**
 * 支付宝支付结果，resultStatus为"9000"时支付成功，"8000"处理中，"6001"用户取消
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
