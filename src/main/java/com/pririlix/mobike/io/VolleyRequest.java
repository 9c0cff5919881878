package com.pririlix.mobike.io;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;

public class VolleyRequest {
    private static RequestQueue requen;
    static {
        // the debug switch; the 60-second limit is each request's retry policy (DataHandler)
        VolleyLog.DEBUG = true;
    }

    /**application level**/
    public static RequestQueue getInstance(Context ct){
        if(requen==null) synchronized(VolleyRequest.class) {
            if(requen==null) requen = Volley.newRequestQueue(ct.getApplicationContext(),new HttpsHurlStack());
        }
        return requen;
    }
    public static void cancelRequest(Context ct){
        if(requen!=null){
            String name=ct.getClass().getCanonicalName();
            requen.cancelAll(name);
        }
    }
    public static void cancelRequest(String tag){
        if(requen!=null){
            requen.cancelAll(tag);
        }
    }

    public static int insCache(boolean issuc,boolean needCache){
        if(issuc){
            if(needCache){
                return 2;
            }else return 0;
        }else return 3;
    }


    public interface CallResult {void handleMessage(JsonObject jo);}

    public static abstract class CallResult2 implements CallResult{
        private boolean refresh;
        public boolean isRefresh() {
            return refresh;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }
    }
    public static abstract class CallResult3 implements CallResult{
        private String id;
        public CallResult3(String id){this.id=id;}
        public String getCallid(){return id;}
    }
}
