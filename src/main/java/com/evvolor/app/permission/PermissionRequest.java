/*
 * Holds everything needed to ask for a group of permissions through a notification. enqueue checks
 * the current grant state first, and only when some permission is missing does it hand all stored
 * fields to NotificationHelper.sendNotification.
 */
package com.evvolor.app.permission;

import android.content.Context;

import com.evvolor.logger.Logger;

import java.util.Arrays;

public class PermissionRequest {

    private final Context context;
    private final String[] permissions;
    private final int requestCode;
    private final String notificationTitle;
    private final String notificationText;
    private final String channelId;
    private final CharSequence channelName;
    private final int icon;
    private final String requestedFrom;

    /**
     * The requestCode becomes the notification id and PendingIntent request code, so two requests
     * with the same code replace each other's notification.
     */
    public PermissionRequest(Context context, String[] permissions, int requestCode, String notificationTitle, String notificationText, int icon, String channelId, CharSequence channelName, String requestedFrom) {
        this.context = context;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
        this.icon = icon;
        this.channelId = channelId;
        this.channelName = channelName;
        this.requestedFrom = requestedFrom;
    }

    public void enqueue() {
        // hasPermission is true only if every permission in the array is granted; an empty array
        // counts as granted and sends nothing.
        boolean hasPermission = Util.hasPermission(context, permissions);
        Logger.d("PermissionNotification", requestedFrom + ", hasPermission: " + hasPermission + " for " + Arrays.toString(permissions));
        // Even when a permission is missing, sendNotification can still drop the request if the
        // user chose not to be asked again.
        if (!hasPermission) {
            NotificationHelper.sendNotification(context, permissions, requestCode, notificationTitle, notificationText, icon, channelId, channelName, requestedFrom);
        }
    }
}
