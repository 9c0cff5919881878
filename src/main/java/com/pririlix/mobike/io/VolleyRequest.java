/*
 * Keeps one lazily created, process-wide Volley RequestQueue, built on HttpsHurlStack, and offers
 * tag-based cancellation, a cache-mode selector and callback types for JSON replies. Both
 * cancelRequest overloads do nothing until getInstance has created the queue.
 */
package com.pririlix.mobike.io;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;

public class VolleyRequest {
    private static RequestQueue queue;
    static {
        // Volley logs its requests
        VolleyLog.DEBUG = true;
    }

    /**application level**/
    public static RequestQueue getInstance(Context ct){
        // The second null check inside the lock stops two threads that both saw null from each
        // building a queue.
        if(queue==null) synchronized(VolleyRequest.class) {
            // Uses the application context so that the shared queue does not hold on to an
            // activity.
            if(queue==null) queue = Volley.newRequestQueue(ct.getApplicationContext(),new HttpsHurlStack());
        }
        return queue;
    }
    public static void cancelRequest(Context ct){
        if(queue!=null){
            // The tag is the caller's canonical class name, so only requests tagged with exactly
            // that string are cancelled.
            String name=ct.getClass().getCanonicalName();
            queue.cancelAll(name);
        }
    }
    public static void cancelRequest(String tag){
        if(queue!=null){
            queue.cancelAll(tag);
        }
    }

    /**
     * Worked values: (true, true) gives 2, (true, false) gives 0, and (false, anything) gives 3.
     */
    public static int cacheMode(boolean initialized,boolean refresh){
        if(initialized){
            if(refresh){
                return 2;
            }else return 0;
        }else return 3;
    }


    public interface CallResult {void handleMessage(JsonObject jo);}

    public static abstract class RefreshCallResult implements CallResult{
        /**
         * Defaults to false until setRefresh is called.
         */
        private boolean refresh;
        public boolean isRefresh() {
            return refresh;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }
    }
    public static abstract class IdCallResult implements CallResult{
        private String id;
        public IdCallResult(String id){this.id=id;}
        public String getCallid(){return id;}
    }
}
