/*
 * Calls MyFirebaseService's handlers directly, as the messaging library would, and checks the
 * session and the posted notification. The service is built once as a field. Each message is a
 * RemoteMessage made from a bundle of title, body and link. Results are read back through
 * Robolectric's shadow of the notification manager.
 */
package com.lorratix.android.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lorratix.android.Activities.MainActivity;
import com.lorratix.android.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 55: Firebase hands the service a new token and data messages. */
public class MyFirebaseServiceTest extends AppTestBase {

    /**
     * Built with onCreate already run, so onNewToken and onMessageReceived can be called straight
     * away.
     */
    private final MyFirebaseService service =
            Robolectric.buildService(MyFirebaseService.class).create().get();
    private final NotificationManager manager = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** A data message as Firebase builds it from the received bundle. */
    private static RemoteMessage message(String title, String body, String link) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/all");
        bundle.putString("title", title);
        bundle.putString("body", body);
        // putString accepts null, so a missing link or body reaches the service as a null value.
        bundle.putString("link", link);
        return new RemoteMessage(bundle);
    }

    @Test
    public void storesTheTokenAndShowsAMessageWhoseTapOpensItsLinkInTheApp() {
        service.onNewToken("token-1");
        assertEquals("token-1", app().getSessionManager().getFcmId());

        service.onMessageReceived(message("New album", "Listen now", "https://tunebox.example/album/7"));

        // Every message is posted under this same id, so each later message replaces the shown
        // notification instead of adding one; the later checks read the same id.
        Notification shown = notifications.getNotification(139543);
        assertNotNull(shown);
        assertEquals("vav_fcm_channel", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("vav_fcm_channel"));
        assertEquals("New album", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Listen now", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://tunebox.example/album/7", tap.getDataString());
        // The package set on the intent keeps the tap inside the app, where it resolves to
        // MainActivity.
        assertEquals("com.lorratix.android", tap.getPackage());
        ResolveInfo opens = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals(MainActivity.class.getName(), opens.activityInfo.name);

        // A link to another host is left to whatever app handles it.
        service.onMessageReceived(message("News", null, "https://blog.example/post"));
        Intent other = shadowOf(notifications.getNotification(139543).contentIntent).getSavedIntent();
        assertEquals("https://blog.example/post", other.getDataString());
        // With no package, the intent stays implicit.
        assertNull(other.getPackage());

        // A message without a link is shown all the same.
        service.onMessageReceived(message("Weekend mix", "Listen now", null));
        assertEquals("Weekend mix", notifications.getNotification(139543).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void postsNothingWhenNotificationsAreOffOrTheTitleIsEmpty() {
        service.onMessageReceived(message("", "Listen now", "https://tunebox.example/album/7"));
        // The empty title is tried before notifications are switched off, so the missing
        // notification can come only from the title.
        assertEquals(0, notifications.size());

        app().getSessionManager().setNotificationEnabled(false);
        service.onMessageReceived(message("New album", "Listen now", "https://tunebox.example/album/7"));
        assertEquals(0, notifications.size());
    }
}
