/*
 * Keeps one popup's data in the app preferences as JSON under the implementer's dataKey, with its
 * id under that key plus a suffix; getData decodes the JSON back.
 */
package com.evvolor.app.firebase.notifications.popup

import com.google.gson.Gson
import com.evvolor.app.evvolorPreferences

/**
 * Repository for storing and retrieving the in-app popup data in the preferences
 */
interface InAppPopupRepository {

    val dataKey: String

    fun saveDataLocally(data: InAppPopupData?) {
        Gson().toJson(data).let {
            // A null data is written as the JSON text "null" with id 0.
            evvolorPreferences.edit().putString(dataKey, it)
                .putInt(
                    dataKey + getLastNotificationIdKey(),
                    data?.id ?: 0
                )
                .apply()
        }
    }
    fun clearDataLocally() {
        // Only the JSON entry is removed; the stored id stays.
        evvolorPreferences.edit().remove(dataKey).apply()
    }
    fun getData(): InAppPopupData? {
        return evvolorPreferences.getString(dataKey, null)?.let {
            Gson().fromJson(it, InAppPopupData::class.java)
        }
    }
    private fun getLastNotificationIdKey() = "_LAST_NOTIFICATION_ID"
}
