package com.evvolor.core

import androidx.work.WorkManager

/**
 * Sends and cancels the acknowledgement for received home and work locations
 **/
object HomeWorkManager {

    @JvmStatic
    fun sendAcknowledgement() {
        SDKsLink.getInstance().handle("acknowledgement_received_home_work_locations")
    }

    fun cancelAcknowledgement() {
        // Cancels every WorkManager job carrying this tag, whether queued or running.
        WorkManager.getInstance().cancelAllWorkByTag("acknowledgement_received_home_work_locations")
    }
}
