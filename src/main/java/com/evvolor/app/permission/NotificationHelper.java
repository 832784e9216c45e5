/*
 * Builds and posts a notification that asks the user to grant a set of permissions. The request is
 * skipped when the stored "do not ask again" flags say every listed permission must not be asked
 * for. Tapping the notification opens PermissionActivity with the request code, the permission
 * array and the requester tag as extras. On Android O and later the channel is created before
 * posting, so the notification has a channel to go to.
 */
package com.evvolor.app.permission;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evvolor.logger.Logger;

public class NotificationHelper {
    // Create the notification that is attached to the must show permission screen
    public static void sendNotification(
            Context context,
            String[] permissions,
            int notificationId,
            String title,
            String text,
            int icon,
            String channelId,
            CharSequence channelName,
            String requestedFrom) {

        // Util.shouldShowRequestPermission returns false only when each permission has a stored
        // false flag, so one permission that may still be asked is enough to go on.
        if (!Util.shouldShowRequestPermission(context, permissions)) {
            Logger.d("NotificationHelper", "sendNotification cancel because user ask not show again");
            return;
        }

        Intent intent = new Intent(context, PermissionActivity.class);
        // The notification id doubles as the request code that PermissionActivity receives.
        intent.putExtra("request_code", notificationId);
        intent.putExtra("permissions_array", permissions);
        intent.putExtra("requested_from", requestedFrom);
        // FLAG_ACTIVITY_NEW_DOCUMENT lets the activity open in its own task, since it is started
        // from a notification and not from an app screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        int pendingIntentFlags = 0;
        // From Android S a PendingIntent must declare whether it can change, so it is marked
        // immutable there; earlier versions get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification id is also the PendingIntent request code, so requests with different
        // ids get separate PendingIntents and do not overwrite each other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, pendingIntentFlags);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setVibrate(new long[0])
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel that already exists does not duplicate it, so calling this on
            // every send is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posting again with the same id replaces the earlier notification for that request.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
