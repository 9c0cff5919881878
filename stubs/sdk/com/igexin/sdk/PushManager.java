/*
 * Stand-in for the Getui push SDK's PushManager (push goes through Getui's cloud, a server not
 * available here): initialize keeps the application context and registerPushIntentService keeps
 * the app's GTIntentService class; with no push cloud there is no client id (getClientid answers
 * null) and no message arrives unless the host hands one to that service.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;
    private Class<?> userService;
    private Class<? extends GTIntentService> intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> userService) {
        this.context = context.getApplicationContext();
        this.userService = userService;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public String getClientid(Context context) {
        return null;
    }
}
