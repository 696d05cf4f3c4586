/*
 * Shows a system notification for each incoming FCM data message while the user has notifications
 * enabled, and stores refreshed registration tokens in the session. A message is shown only when
 * its data map has a non-empty "title". The "body" value becomes the text and "link" becomes a
 * VIEW intent opened on tap.
 */
package com.lorratix.android.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorratix.android.R;
import com.lorratix.android.Utils.SessionManager;
import com.lorratix.android.app.AppController;

import java.lang.ref.WeakReference;

public class MyFirebaseService extends FirebaseMessagingService {
    public static String MY_CUSTOM_INTENT = "com.lorratix.android.custom_support_intent";
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The setting is checked before any notification work, so a disabled user gets nothing.
        SessionManager sessionManager = new SessionManager(new WeakReference<>(this));
        if (!sessionManager.isNotificationEnabled()) {
            return;
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
       // On Android O and later a channel is required; creating one that already exists again is a
       // no-op.
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("vav_fcm_channel", "my_tunebox_channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this,"vav_fcm_channel");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // Only the data payload is read. The title must be non-empty, while the body and the link
        // may be absent.
        if (remoteMessage.getData() != null) {
            if (remoteMessage.getData().get("title") != null) {
                if (!remoteMessage.getData().get("title").equals("")) {
                    // High priority on Android N and later, low before it.
                    int notificationPriority = Build.VERSION.SDK_INT >=
                            Build.VERSION_CODES.N ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW;
                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                    // Without a link, the intent has no data; a link containing the app's own host
                    // is limited to this app's package, so it opens inside the app.
                    notificationIntent.setData(remoteMessage.getData().get("link") == null ? null : Uri.parse(remoteMessage.getData().get("link")));
                    if (remoteMessage.getData().get("link") != null && remoteMessage.getData().get("link").contains("https://tunebox.example")) {
                        notificationIntent.setPackage("com.lorratix.android");
                    }
                    // Request code 0 with FLAG_ONE_SHOT means the tap intent can be used only
                    // once.
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(this, 0, notificationIntent,
                                    PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setContentTitle(remoteMessage.getData().get("title"))
                            .setContentText(remoteMessage.getData().get("body"))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.logo_notif)
                            .setColor(ContextCompat.getColor(this,R.color.colorAccent))
                            .setColorized(true)
                            .setPriority(notificationPriority);
                    // A fixed notification id means each new message replaces the one shown
                    // before.
                    notificationManager.notify(139543, notificationBuilder.build());
                }

            }


        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token is saved through the session manager from AppController.
        AppController.getInstance().getSessionManager().
                setFcmId(token);
    }

}
