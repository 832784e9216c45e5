package com.evvolor.activityrecognition.dailyActivity

/**
 * Callback for the daily activity controller.
 */

interface DailyControllerCallback {

    /**
     * Requests the location permission.
     */
    fun requestLocationPermission()

    fun onActivity()

    /**
     * Session is stopped
     */
    fun onSessionStop()
}
