/*
 * Gson wrapper for a JSON object whose "data" array holds ReceivedNotification items.
 */
package com.evvolor.notifications.model

import com.google.gson.annotations.SerializedName

data class ReceivedNotificationData(@SerializedName("data") val data: List<ReceivedNotification> = arrayListOf())
