/*
 * Holds one medication intake as shown in the list. It is built either from the default dosage and
 * schedule or from a recorded measurement paired with its MedicationData. Display values such as
 * date, dosageText and timeUi are derived from the constructor values once, when the item is
 * created. One-time date and time values, when present, take the place of the regular schedule.
 */
package com.evvolor.app.domains.medication.model

import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.app.util.DateUtils.getWeekday
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.Utils
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationMeasurement.Status
import com.evvolor.medication.models.MedicationSchedule
import java.util.Date

data class MedicationItem(
    val id: Int,
    val name: String,
    val icon: Int? = null,
    var reportedFor: Date,
    val otDate: Date? = null,
    var dosage: Float = 0f,
    val scheduleTime: String,
    val otTime: String? = null,
    private val takenAtTime: String? = null,
    val form: Int = 0,
    val amount: Float? = null,
    val frequency: String,
    val status: Status,
    val serverId: Int? = null,
    val weekDays: List<Int> = emptyList()
) {
    val hasOtTime = otTime != null
    val hasOtDate = otDate != null

    /**
     * Computed on each read. A one-time date replaces the weekly days with the single weekday of
     * that date.
     */
    val weekdaysOrOneTimeDate: List<Int>
        get() = otDate?.let { date ->
            listOf(date.getWeekday())
        } ?: weekDays

    /**
     * Fixed at construction, so assigning reportedFor later does not change it. The same holds for
     * dosageText after assigning dosage.
     */
    val date = otDate ?: reportedFor

    fun formText(amount: Float? = 1f) = MedicationFormType.getText(form, amount)

    val dosageText = getDosageText(dosage)
    /**
     * Prefers the formatted taken-at time, then the one-time time, then the scheduled time.
     */
    val timeUi = takenAtTime?.let { Utils.timeFormat(it.toDate(true), true) } ?: otTime ?: scheduleTime

    companion object {
        /**
         * Inserts the Float as Kotlin prints it, so 1f appears as 1.0.
         */
        fun getDosageText(dosage: Float) = Dictionary.get("Dosage_subheader").replacePlaceHolder("$dosage")

        fun fromDefault(
            dosage: MedicationDosage?,
            schedule: MedicationSchedule?,
            date: Date,
        ): MedicationItem {
            // Without a schedule this falls back to the id-2 medication, a 00:00 time and no
            // weekdays. The status is always Undefined, and the dosage is 0 when none is given.
            val medData =
                MedicationData.getByValue(schedule?.medicationType ?: MedicationData.Saxenda.id)
            val scheduleTime = schedule?.times?.firstOrNull() ?: "00:00"

            return MedicationItem(
                id = medData.id,
                name = medData.medicationName,
                icon = medData.formIcon,
                reportedFor = date,
                otDate = null,
                dosage = dosage?.amount ?: 0f,
                scheduleTime = scheduleTime,
                otTime = null,
                takenAtTime = null,
                form = medData.form,
                amount = null,
                frequency = medData.frequencyText,
                status = Status.Undefined,
                serverId = null,
                weekDays = schedule?.weekDays ?: emptyList()
            )
        }

        fun fromMeasurement(
            measurement: MedicationMeasurement,
            medData: MedicationData,
            medicationSchedule: MedicationSchedule?
        ): MedicationItem = MedicationItem(
            id = medData.id,
            name = medData.medicationName,
            reportedFor = measurement.reportedFor.toDate(),
            otDate = measurement.oneTimeScheduleDateUpdate?.toDate(),
            icon = medData.formIcon,
            dosage = measurement.dosageAmount,
            scheduleTime = medicationSchedule?.times?.firstOrNull() ?: "00:00",
            otTime = measurement.oneTimeScheduleUpdate.safetyCheck(),
            takenAtTime = measurement.takenAt.safetyCheck(),
            form = medData.form,
            amount = null,
            frequency = medData.frequencyText,
            status = Status.fromId(measurement.status),
            serverId = measurement.serverId,
            weekDays = medicationSchedule?.weekDays ?: emptyList()
        )

        /**
         * Returns null for null, empty or whitespace-only input such as "  ", and otherwise
         * returns the string itself.
         */
        private fun String?.safetyCheck(): String? {
            return this?.let {
                if (isNullOrBlank()) null
                else it
            }
        }
    }
}
