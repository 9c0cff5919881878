/*
 * Stand-in for the Alipay SDK's PayTask (Alipay is a billing service with its own app and server,
 * not available here): payV2 answers unpaid, a result map with resultStatus "4000" (payment
 * failed), an empty result and a memo saying why.
 *
 * Only tests may set it to paid: the package-private static switch `paid` can be set only by a
 * test class placed in package com.alipay.sdk.app under src/test/java (nothing in the app sets it).
 * When paid, payV2 answers resultStatus "9000", memo "" and as result a JSON object of the order
 * string's key=value pairs (out_trade_no, total_amount, ...).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** set by tests only */
    static boolean paid;

    public PayTask(Activity activity) {
    }

    /** called off the main thread like the SDK's (which blocks while Alipay runs); answers at once */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "Alipay is not available here");
            return result;
        }
        JSONObject order = new JSONObject();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) order.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        result.put("resultStatus", "9000");
        result.put("result", order.toString());
        result.put("memo", "");
        return result;
    }
}
