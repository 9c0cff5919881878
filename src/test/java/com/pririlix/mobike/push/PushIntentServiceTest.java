/*
 * Feeds two payloads straight into PushIntentService.onReceiveMessageData. It checks that each
 * becomes its own notification with the payload as text and a fixed title, kept in arrival order,
 * and that tapping the latest opens LoginActivity. The service is created through Robolectric, and
 * the shown notifications are read back from the shadow NotificationManager.
 */
package com.pririlix.mobike.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;
import com.pririlix.mobike.AppTest;
import com.pririlix.mobike.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.Charset;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushIntentServiceTest extends AppTest {

    /**
     * Wraps the text's bytes, in the default charset, as a GTTransmitMessage payload and delivers
     * it with the service itself as the context.
     */
    private void push(PushIntentService service, String text) {
        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload(text.getBytes(Charset.defaultCharset()));
        service.onReceiveMessageData(service, message);
    }

    @Test
    public void eachPushBecomesANotificationThatOpensLogin() throws Exception {
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        push(service, "骑行券已到账");
        push(service, "周末骑行活动");

        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> shown = manager.getAllNotifications();
        // Two pushes must give two notifications, so a second push must not replace the first.
        assertEquals(2, shown.size());
        assertEquals("骑行券已到账", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification latest = shown.get(1);
        assertEquals("周末骑行活动", latest.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("示例出行", latest.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // each push's tap has its own request code; the latest opens login
        latest.contentIntent.send();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
