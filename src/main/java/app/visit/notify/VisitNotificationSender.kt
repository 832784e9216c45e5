/*
 * Decides, for a visit event, whether to pass a notification to the notification handler,
 * combining the local NotificationConfigHandler verdict with the server response. When a
 * notification goes out, it first records venue, confidence, region type and the exit flag on the
 * log entry, then calls the handler and reports any exception it throws instead of rethrowing it.
 */
package app.visit.notify

import android.content.Context
import app.log.PilgrimLogger2
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.pilgrim.LastKnownUserStateStore
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimExceptionHandler
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.Visit

class VisitNotificationSender(
    private val logger: PilgrimLogger2?,
    private val notificationConfigHandler: NotificationConfigHandler,
    private val errorReporter: PilgrimErrorReporter,
    private val notificationHandler: PilgrimNotificationHandler,
    private val exceptionHandler: PilgrimExceptionHandler
) : VisitListener {
    override fun sendNotification(
        context: Context,
        visit: Visit,
        latLng: FoursquareLocation,
        logItem: PilgrimLogEntry,
        response: BasePilgrimResponse?
    ): Boolean {
        val shouldNotify = notificationConfigHandler.shouldNotify(visit)

        // With no response, the local verdict alone decides.
        val shouldSendFromError = response == null && shouldNotify

        // A server-side trigger match sends regardless of the local configuration.
        val shouldSendFromServerResponse = response?.hasMatchedTrigger() == true

        // For example, a departed visit whose arrival trigger was sent and which the local config
        // allows is sent even without a server match.
        val shouldSendFromExitTrigger =
            shouldNotify && visit.hasDeparted() && visit.sentArrivalTrigger == true

        val shouldSendNotification =
            shouldSendFromError || shouldSendFromServerResponse || shouldSendFromExitTrigger

        if (!shouldSendNotification) {
            logger?.log(
                LogLevel.INFO,
                "Attempting to send a notification but no triggers matched."
            )
            return false
        }

        logger?.log(
            LogLevel.INFO,
            "Sending a notification. Exit: ${visit.hasDeparted()}"
        )

        // Venue name and id are noted only when the visit has a venue.
        visit.venue?.let {
            logItem.addNote("  venue -> ${it.name}")
            logItem.addNote("  venues id -> ${it.id}")
        }

        logItem.addNote("  confidence -> ${visit.confidence}")
        logItem.addNote("  region type -> ${visit.type}")
        logItem.addNote("  is exit -> ${visit.hasDeparted()}")

        val userState = LastKnownUserStateStore.loadUserState(context)
        if (userState != null) {
            UserStateNoteAction(logItem, userState)
        }

        // Handler exceptions are reported, logged and swallowed, so the method still returns true
        // once it has decided to send.
        try {
            notificationHandler.handleVisit(
                context,
                PilgrimSdkVisitNotification(visit, latLng)
            )
        } catch (e: Exception) {
            errorReporter.reportException(e)
            exceptionHandler.logException(e)
            logger?.logException(
                LogLevel.ERROR,
                "There was an exception while handling a notification",
                e
            )
        }
        return true
    }
}
