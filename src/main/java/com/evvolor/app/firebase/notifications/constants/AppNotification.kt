package com.evvolor.app.firebase.notifications.constants

import com.evvolor.app.firebase.notifications.popup.InAppPopup

/**
 * How a push of a notification group is shown: critical ones use the critical channel, groups
 * that don't allow multiple keep one notification (the newest), and large icons where a group has one.
 */
enum class AppNotification(
    val groupName: String,
    val isCritical: Boolean = false,
    val allowMultiple: Boolean = true,
    val largeIcon: Int? = null,
    val largeIconFemale: Int? = null,
    val inAppPopup: InAppPopup.Type? = null,
) {
    DailyActivity("Daily notifications group (Client side)", allowMultiple = false),
    EndOfWeek("EOW group (Server side)", allowMultiple = false),
    WeeklyTrend("Weekly trend indications group (Server side)", allowMultiple = false),
    Medications("Medications", isCritical = true),
    Cgm("CGM Notifications", isCritical = true),
    HealthTips("Health Tips", inAppPopup = InAppPopup.Type.Educational);

    companion object {
        /** Null for a group that has no entry here, which is then shown as a plain notification. */
        fun getByGroupName(groupName: String?): AppNotification? = entries.firstOrNull { it.groupName == groupName }
    }
}
