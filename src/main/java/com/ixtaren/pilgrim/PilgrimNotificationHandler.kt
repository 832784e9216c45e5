package com.ixtaren.pilgrim

import android.content.Context

/**
 * The app's listener for what the SDK detects. Only visits must be handled.
 */
abstract class PilgrimNotificationHandler {
    abstract fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification)

    open fun handleBackfillVisit(context: Context, notification: PilgrimSdkBackfillNotification) {}

    open fun handleGeofenceEventNotification(context: Context, notification: PilgrimSdkGeofenceEventNotification) {}

    open fun handleUserStateChange(context: Context, notification: PilgrimSdkUserStateNotification) {}
}
