/*
 * Holds the content of one local notification and posts it when enqueue is called. Posting reports
 * a Segment event, builds a tap intent to SplashActivity, creates the general channel on API 26
 * and above, and then shows the notification. The notification id and the request code are
 * constants. Each post therefore replaces any earlier one still shown instead of adding another.
 */
package com.evvolor.app.notification.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.evvolor.analytics.segment.Segment;
import com.evvolor.app.SplashActivity;
import com.evvolor.notifications.NotificationChannelManager;

public class DisplayLocalNotification {

    private final String notificationTitle;
    private final String notificationText;
    private final int icon;
    private final String segment;
    private final Context context;

    /**
     * DisplayLocalNotification is the notification that will be enqueued
     *
     * @param notificationTitle is the title of the notification
     * @param notificationText  is the text of the notification
     * @param icon              is the icon of the notification
     * @param segment           is the segment event that will report to segment
     */
    public DisplayLocalNotification(Context context, String notificationTitle,
                                    String notificationText, int icon, String segment) {

        this.context = context;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
        this.icon = icon;
        this.segment = segment;
    }

    /**
     * Enqueue the notification
     */
    public void enqueue() {
        // The stored fields are handed to a static helper, so the instance only carries the values
        // until this call.
        sendNotification(context, notificationTitle, notificationText, icon, segment);
    }

    private static void sendNotification(Context context, String notificationTitle,
                                         String notificationText, int notificationIcon, String segment) {
        Intent intent = new Intent(context, SplashActivity.class);
        // The same request code and intent on every call make the system resolve to one shared
        // PendingIntent.
        int  PENDING_REQUEST_CODE = 234864723;
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must state its mutability, which FLAG_IMMUTABLE does. Older
        // versions accept 0 flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, PENDING_REQUEST_CODE, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, PENDING_REQUEST_CODE, intent, 0);
        }
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        String channelID = NotificationChannelManager.GENERAL_NOTIFICATION_CHANNEL_ID;
        // Reported before building and posting, so the event is sent even if posting later fails.
        Segment.reportNotification("Notification", new Pair[]{Pair.create("notification", segment)});

        // BigTextStyle shows the full text when expanded, and setContentText gives the collapsed
        // line. Auto-cancel dismisses it on tap.
        notificationBuilder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(notificationIcon)
                .setContentTitle(notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationText))
                .setContentText(notificationText)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setVibrate(new long[0])
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        int MESSAGE_ID = 234864723;
        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // reset the user's settings for it, so running this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID,
                    NotificationChannelManager.GENERAL_NOTIFICATION_CHANNEL_NAME(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Reusing MESSAGE_ID makes this replace the notification from any earlier call.
        notificationManager.notify(MESSAGE_ID, notificationBuilder.build());
    }
}
