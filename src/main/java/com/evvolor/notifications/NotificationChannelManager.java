/*
 * Supplies ids and display names for notification channels: the two ids are fixed strings, the
 * permissions and critical names are looked up in Dictionary on each call, and the general name is
 * returned as a fixed string.
 */
package com.evvolor.notifications;

import com.evvolor.core.dictionary.Dictionary;

public class NotificationChannelManager {
    public static String CRITICAL_NOTIFICATION_CHANNEL_ID = "CRITICAL_NOTIFICATION";
    public static String GENERAL_NOTIFICATION_CHANNEL_ID = "NOTIFICATION";

    public static String PERMISSIONS_CHANNEL_NAME() {
        return Dictionary.get("Permissions_Notification_Channel_Name");
    }

    public static String CRITICAL_NOTIFICATION_CHANNEL_NAME() {
        return Dictionary.get("Critical_Notification_Channel_Name");
    }

    public static String GENERAL_NOTIFICATION_CHANNEL_NAME() {
        return "General_Notification_Channel_Name";
    }
}
