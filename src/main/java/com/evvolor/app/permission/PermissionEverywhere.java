package com.evvolor.app.permission;

import android.content.Context;

/**
 * Asks for permissions from outside a screen: the request is posted as a notification that opens
 * PermissionActivity.
 */
public class PermissionEverywhere {

    public static PermissionRequest getPermission(Context context, String[] permissions, int requestCode, String notificationTitle, String notificationText, int icon, String channelId, CharSequence channelName, String requestedFrom) {
        return new PermissionRequest(context, permissions, requestCode, notificationTitle, notificationText, icon, channelId, channelName, requestedFrom);
    }
}
