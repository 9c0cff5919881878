/*
 * Handles push service events: it logs the client id and turns each transmitted message payload
 * into a system notification that opens LoginActivity when tapped. showNotification builds the
 * notification and posts it under a static counter, so each message gets its own id and its own
 * entry.
 */
package com.pririlix.mobike.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pririlix.mobike.R;
import com.pririlix.mobike.login.LoginActivity;
import com.pririlix.mobike.utils.L;

public class PushIntentService extends GTIntentService {

    public PushIntentService() {
    }

    /**
     * The counter starts at 0 whenever the class is loaded, so after a process restart new ids can
     * reuse and replace notifications still on screen with the same id.
     */
    private static int notificationId = 0;

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        L.e("GTIntentService", "onReceiveClientId -> clientid = " + clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // The payload bytes are decoded with the platform default charset.
        L.e("GTIntentService", "onReceiveMessageData -> " + new String(gtTransmitMessage.getPayload()));
        showNotification(context, new String(gtTransmitMessage.getPayload()));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    public static void showNotification(Context context, String content) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, LoginActivity.class);

        builder.setAutoCancel(true);//点击后让通知将消失
        //设置通知显示的图标
        builder.setSmallIcon(R.mipmap.ic_launcher);
        //设置通知的声音
        builder.setDefaults(Notification.DEFAULT_SOUND);
        //设置通知的提示信息
        builder.setTicker("新消息");
        builder.setContentText(content);

        builder.setContentTitle(context.getResources().getString(R.string.app_name));//设置通知的标题

        //点击通知中的图标后转向另一个Activity；请求码随通知id变，新通知不会作废旧通知的PendingIntent
        PendingIntent intentPend = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(intentPend);

        //执行这个通知，其中NotificationId需要自己定义
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The post-increment posts with the current id and advances the counter for the next
        // message, so the id matches the PendingIntent request code above.
        manager.notify(notificationId++, builder.build());
    }
}
