/*
 * Lists the buttons a push notification can carry. Each has a dictionary key for its title and a
 * drawable icon, and some also have a numeric code. The meal buttons take their codes from
 * MealOption, and medication take and skip use the ordinal of the measurement status, so
 * reordering MedicationMeasurement.Status changes those codes.
 */
package com.evvolor.app.firebase.notifications.handlers

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.firebase.notifications.smartClient.workers.MealWorker.Companion.MealOption
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.medication.models.MedicationMeasurement

object NotificationActionHandler {
    /**
     * The buttons a push notification can carry. code is the status the action's receiver reads
     * (and its request code); title comes from the dictionary when the button is built.
     */
    enum class Action(private val titleKey: String, val icon: Int, val code: Int? = null) {
        DosageMaintenance("Dosage_maintenance_button", R.drawable.ic_edit),
        DosageMaintenanceDismiss("Dismiss_button", R.drawable.ic_stat_close),
        /**
         * Codes 1 and 3, from MealOption.Accept and MealOption.Dismiss.
         */
        MealAccept("Notification_meal_button_yes", R.drawable.ic_stat_check, MealOption.Accept.code),
        MealDismiss("Notification_meal_button_skip", R.drawable.ic_stat_close, MealOption.Dismiss.code),
        MedicationDosage("Tracking_for_success_medications_tab_reminder_dosage_button", R.drawable.ic_edit),
        MedicationDosageDismiss("Dismiss_button", R.drawable.ic_stat_close),
        /**
         * Ordinal codes, the same values MedicationsUtils.isReportedStatus treats as reported.
         */
        MedicationTake("Take_button", R.drawable.ic_stat_check, MedicationMeasurement.Status.Taken.ordinal),
        MedicationSkip("Skip_button", R.drawable.ic_stat_close, MedicationMeasurement.Status.Skipped.ordinal),
        MedicationSnooze("Snooze_button", R.drawable.app_icon_notification),
        WBTN("sc_wbtn_button_title", R.drawable.ic_weigth_tab_icon);

        /**
         * Looked up on every read, so the title follows the current dictionary.
         */
        val title: String get() = Dictionary.get(titleKey)
    }
}
