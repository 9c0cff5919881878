/*
 * Stand-in for the WeChat SDK's WXAPIFactory (WeChat Pay is a billing service with its own app and
 * server, not available here): the IWXAPI it makes reports WeChat absent (registerApp,
 * isWXAppInstalled and isWXAppSupportAPI answer false) and sends nothing (sendReq answers false),
 * so no payment succeeds.
 *
 * Only tests may set it to paid: the package-private static switch `paid` can be set only by a
 * test class placed in package com.tencent.mm.sdk.openapi under src/test/java (nothing in the app
 * sets it). When paid, WeChat is present and sendReq of a PayReq answers true and delivers the
 * payment result the way the app's WeChat result screen would: a LocalBroadcastManager broadcast
 * of CM.WXPAY_SUCCESS with the extra "result_str" = "result=" + {"errCode":0,"prepayId":"<the
 * request's prepayId>"} + ";" (the receivers keep what lies between "result=" and the last
 * character).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pririlix.mobike.utils.CM;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WXAPIFactory {
    /** set by tests only */
    static boolean paid;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return paid;
            }

            @Override
            public boolean isWXAppInstalled() {
                return paid;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return paid;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!paid || !(req instanceof PayReq)) return false;
                JSONObject resp = new JSONObject();
                try {
                    resp.put("errCode", 0).put("prepayId", ((PayReq) req).prepayId);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Intent result = new Intent(CM.WXPAY_SUCCESS).putExtra("result_str", "result=" + resp + ";");
                LocalBroadcastManager.getInstance(context).sendBroadcast(result);
                return true;
            }
        };
    }
}
