/*
 * Feeds RemoteMessage objects to ServiceNotification.onMessageReceived and reads the result back
 * from the shadow NotificationManager. One test checks every visible part of the posted
 * notification, and the other checks that a message without a notification part posts nothing.
 */
package com.ixvono.pixelADI.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvono.pixelADI.MainActivity;
import com.ixvono.pixelADI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest {
    @Test
    public void messageBecomesNotificationOpeningMainActivity() {
        ServiceNotification service = Robolectric.buildService(ServiceNotification.class).create().get();
        service.onMessageReceived(new RemoteMessage("New icons", "Twenty new drawer icons are here."));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one message was delivered, so the first posted notification is the one it produced.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New icons", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Twenty new drawer icons are here.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big-text style carries the same body, so the expanded notification shows the full
        // sentence.
        assertEquals("Twenty new drawer icons are here.", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The auto-cancel flag means a tap on the notification also dismisses it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.ic_stat_notif, n.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(service, R.color.colorAccent), n.color);
        // The saved intent of the pending intent shows which activity a tap opens.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        ServiceNotification service = Robolectric.buildService(ServiceNotification.class).create().get();
        // The no-argument message has no title or body, so nothing should be posted.
        service.onMessageReceived(new RemoteMessage());
        assertEquals(0, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
