/*
 * Links each schedule type's stored number to its dictionary text key, its prescription key and
 * its schedule strategy. getText builds the localized label, and getStrategy resolves a strategy
 * from a stored number.
 */
package com.evvolor.medication.models

import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.medication.models.schedule.BaseScheduleStrategy
import com.evvolor.medication.models.schedule.DailyScheduleStrategy
import com.evvolor.medication.models.schedule.ScheduleStrategy
import com.evvolor.medication.models.schedule.WeeklyScheduleStrategy

enum class ScheduleType(
    val value: Int,
    private val textKey: String,
    private val placeHolder: String?,
    val prescriptionKey: String,
    val strategy: ScheduleStrategy
) {
    None(1, "None", null, "", BaseScheduleStrategy),
    Daily(2, "Frequency_daily", null, "Daily_Prescription_subheader", DailyScheduleStrategy),
    SpecificDays(3, "Medication_frequency_specific_days", null, "", BaseScheduleStrategy),
    Weekly(4, "Frequency_weekly", null, "Weekly_prescription_subheader", WeeklyScheduleStrategy),
    Weeks(5, "Medication_frequency_weeks_interval", "X", "", BaseScheduleStrategy);

    fun getText(): String {
        var text = Dictionary.get(textKey)
        // Only Weeks has a placeholder, so only its text is run through replacePlaceHolder with
        // "X"; if that call returns null, the unreplaced dictionary text is kept.
        placeHolder?.let { placeHolder -> text = text.replacePlaceHolder(placeHolder) ?: text }
        return text
    }

    companion object {
        /**
         * A null or unknown number falls back to BaseScheduleStrategy, e.g. 4 gives
         * WeeklyScheduleStrategy but 9 gives BaseScheduleStrategy.
         */
        fun getStrategy(integer: Int?): ScheduleStrategy = values().find { it.value == integer }?.strategy ?: BaseScheduleStrategy
    }
}
