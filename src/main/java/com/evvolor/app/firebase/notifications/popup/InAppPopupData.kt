package com.evvolor.app.firebase.notifications.popup

import com.google.gson.annotations.SerializedName

/**
 * This is the data that will be passed to the notification
 */
class InAppPopupData {
    /**
     * Gson fills these fields by reflection, so private setters don't block parsing.
     */
    @SerializedName("notification_id")
    var id: Int = 0
        private set

    @SerializedName("extra_data")
    var extraData: String? = null
        private set
}
