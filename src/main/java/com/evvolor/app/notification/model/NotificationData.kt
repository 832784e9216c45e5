/*
 * Wraps a received notification for display as a message row, deriving its icon and localized
 * title once from the domain at construction. isRead is its only mutable state; the adapter sets
 * it on tap. The ntfi style getters recompute from isRead on each read, so a rebind picks up the
 * read styles.
 */
package com.evvolor.app.notification.model

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.notification.adapter.NotificationAdapter
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.notifications.model.NotificationDomain
import com.evvolor.notifications.model.ReceivedNotification

data class NotificationData(val receivedNotification: ReceivedNotification,
                            val domainType: NotificationDomain,
                            val time: String,
                            var isRead: Boolean,
                            val body: String) : NotificationItemType() {

    override fun getItemType(): NotificationAdapter.NotificationItem = NotificationAdapter.NotificationItem.MESSAGE

    /**
     * Domains without an icon of their own fall back to the generic one.
     */
    val icon: Int = when(domainType){
        NotificationDomain.ACTIVITY -> R.drawable.ic_ntfi_activity
        NotificationDomain.WEIGHT -> R.drawable.ic_ntfi_weight
        NotificationDomain.MEALS -> R.drawable.ic_ntfi_meals
        NotificationDomain.EDUCATIONAL -> R.drawable.ic_ntfi_education
        NotificationDomain.MEDICATION -> R.drawable.ic_ntfi_medication
        NotificationDomain.BGM -> R.drawable.ic_ntfi_bgm
        NotificationDomain.CGM -> R.drawable.ic_ntfi_cgm
        else -> R.drawable.ic_ntfi_other
    }

    /**
     * Builds a dictionary key from the domain, e.g. MEALS gives
     * Notification_center_nutrition_label; if that key has no entry, the general label is used
     * instead.
     */
    val title: String = Dictionary.getOrNull("Notification_center_${when(domainType){
        NotificationDomain.ACTIVITY -> "activity"
        NotificationDomain.WEIGHT -> "weight"
        NotificationDomain.MEALS -> "nutrition"
        NotificationDomain.EDUCATIONAL -> "education"
        NotificationDomain.MEDICATION -> "medication"
        NotificationDomain.BGM -> "bgm"
        NotificationDomain.CGM -> "cgm"
        else -> "general"
    }}_label")?: Dictionary.get("Notification_center_general_label")
    private val titleStyle: Int = if (isRead) R.style.Body16_SemiBold_Grey_5 else R.style.Body16_SemiBold_Primary_2_4
    private val bodyStyle: Int = if (isRead) R.style.Body16_Grey_4 else R.style.Body16_SemiBold_neutral_2
    private val timeStyle: Int = if (isRead) R.style.Body14_Medium_Grey_3 else R.style.Body14_Medium_Grey_4

    /**
     * Getters rather than stored values, so each read reflects the current isRead.
     */
    val ntfiTitleStyle: Int get() {
        return if (isRead) R.style.Body16_SemiBold_Grey_5 else R.style.Body16_SemiBold_Primary_2_4
    }

    val ntfiBodyStyle: Int get() {
        return if (isRead) R.style.Body16_Grey_4 else R.style.Body16_SemiBold_neutral_2
    }
    val ntfiTimeStyle: Int get() {
        return if (isRead) R.style.Body14_Medium_Grey_3 else R.style.Body14_Medium_Grey_4
    }
}
