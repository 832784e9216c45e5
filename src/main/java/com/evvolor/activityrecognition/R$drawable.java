/*
 * Holds the integer resource ID for the app_icon_notification drawable.
 */
package com.evvolor.activityrecognition;

public final class R$drawable {
    public static final int app_icon_notification = 2131230878;
}
