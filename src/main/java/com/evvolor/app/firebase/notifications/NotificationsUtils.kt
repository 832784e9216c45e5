/*
 * Turns one notification event into a NotificationToReport and queues it through the shared
 * reports manager. Only when add is true does it also ask that manager to send its queue to the
 * server.
 */
package com.evvolor.app.firebase.notifications

import com.evvolor.notifications.api.NotificationToReport
import com.evvolor.notifications.api.NotificationsToReportManager

object NotificationsUtils {
    fun reportNotification(
        notificationId: Int,
        interactionId: Int,
        date: String?,
        invokeToken: String?,
        add: Boolean = false
    ) {
        val notification = NotificationToReport(
            notificationId,
            interactionId,
            date,
            invokeToken
        )
        NotificationsToReportManager.getInstance().add(notification).apply()
        // The add flag controls sending, not queuing, because the item is queued in every case.
        if (add) {
            NotificationsToReportManager.getInstance().sendToServer()
        }
    }
}
