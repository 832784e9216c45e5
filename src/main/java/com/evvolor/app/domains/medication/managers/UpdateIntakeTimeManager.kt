package com.evvolor.app.domains.medication.managers

import com.google.gson.Gson
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.MedicationUpdateTakeTimeData
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.app.util.DateUtils
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.ScheduleType
import java.util.Calendar
import java.util.Date

/*
* Manager deciding whether to show the pop up for updating the scheduled medication intake time,
* based on the amount of taken reports that were far from their reported time.
*
* For each schedule type there is a trigger threshold (how many untimely takes), and the pop up is shown
* a limited amount of times. The stored data can be cleared with resetData().
* */
object UpdateIntakeTimeManager {
    /**
     * The active medication id is read again on each popup check; initData() relies
     * on it.
     */
    private var medicationId: Int = MedicationFeatures.getActiveMedicationId()
    private var scheduleTypeData: ScheduleTypeData? = null

    init {
        initData()
    }

    private fun initData() {
        scheduleTypeData = when (MedicationData.getMedicationScheduleType(medicationId)) {
            ScheduleType.Weekly -> ScheduleTypeData.Weekly
            ScheduleType.Daily -> ScheduleTypeData.Daily
            else -> null
        }
    }

    fun resetData(){
        // Clearing the data resets the popup count and the start date, so the popup may be shown
        // twice again.
        evvolorPreferences.edit().remove("MedicationUpdateTakeTimeData").apply()
    }

    fun shouldShowPopup(measurements: List<MedicationMeasurement>, medicationSchedule: MedicationSchedule?): Boolean {
        // This flag is stored in preferences. When it is off, nothing is read or written.
        val isBuildEnabled = evvolorPreferences.getBoolean("MEDICATION_SCHEDULE_EDIT_INTAKE_TIME", false)
        if (!isBuildEnabled) return false

        medicationId = MedicationFeatures.getActiveMedicationId()
        initData()

        val typeData = scheduleTypeData ?: return false
        var initialStartDate = getInitialStartDate() ?: return false

        val now = Date()

        var amountOfPopups = 0
        // The stored data holds the number of popups shown and the earliest date to check. With no
        // stored data, the count is zero and the computed start date is used.
        evvolorPreferences.getString("MedicationUpdateTakeTimeData", null)?.let {
            val data = Gson().fromJson(it, MedicationUpdateTakeTimeData::class.java)
            amountOfPopups = data.popupShowCount
            val storedDate = Utils.convertServerStringToDate(data.startDateToCheck)

            // Never check dates before the stored start date
            if (initialStartDate < storedDate) {
                initialStartDate = storedDate
            }
        }

        // The popup is shown at most twice. After each showing it stays suppressed until the
        // stored start date, one day later, has passed.
        if (amountOfPopups >= 2 || now < initialStartDate) {
            Logger.d(
                "UpdateIntakeTimeManager",
                "return false: popup($amountOfPopups) >= 2 || " +
                        "now($now) < startDateToCheck($initialStartDate)"
            )
            return false
        }

        //This is required for cases where the medication schedule was changed after the data was updated in a previous time. we'd like the new start date to be after the
        //last schedule update in order to prevent mis-triggering the pop up.
        val startDate = updateByLastSchedule(medicationSchedule, initialStartDate) ?: run {
            initialStartDate
        }
        val untimelyTaken = getUntimelyTaken(measurements, startDate, medicationSchedule)
        val shouldShow = untimelyTaken >= typeData.triggerThreshold
        Logger.d("UpdateIntakeTimeManager", "Should show medication intake time pop up: $shouldShow")
        Logger.d("UpdateIntakeTimeManager", "Untimely taken reports: $untimelyTaken, from $startDate")

        //Store latest data
        var newStartDateToCheck = startDate
        // After showing, counting restarts one day from now at the current time of day, so the
        // same untimely takes cannot trigger it again.
        if (shouldShow) {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            newStartDateToCheck = calendar.time
            amountOfPopups++
        }

        Logger.d("UpdateIntakeTimeManager", "updateTakeTimeData in SharedPreferences: popup($amountOfPopups), startDateToCheck($newStartDateToCheck)")

        // Data is written on every check that passes the gates, shown or not, so the stored start
        // date follows the latest startDate.
        updateTakeTimeData(amountOfPopups, newStartDateToCheck)

        return shouldShow
    }

    /**
     * For Daily, the start is amountOfUnits Day units before today. For Weekly, it is
     * amountOfUnits Week units before the start of this week. The result is truncated to local
     * midnight.
     */
    private fun getInitialStartDate(): Date? {
        val daysTriggerData = scheduleTypeData ?: return Date()

        val date = when (daysTriggerData) {
            ScheduleTypeData.Daily -> Date()
            ScheduleTypeData.Weekly -> {
                DateUtils.getStartOfWeekDate()
            }
        }

        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_YEAR, daysTriggerData.daysToSubtract)

        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(Calendar.SECOND, 0)

        return calendar.time ?: Date()
    }

    /**
     * Return the updated date of the Active schedule (to know if should count untimely takes from the last schedule update)
     *
     * @param medicationSchedule
     * @param startDate
     * @return Date of schedule update (if is greater than provided startDate) or Null (if no need to update)
     * */
    private fun updateByLastSchedule(medicationSchedule: MedicationSchedule?, startDate: Date): Date? {
        return medicationSchedule?.updatedAtLocal?.let {
            val scheduleUpdateDate = Utils.convertServerStringToDate(it)
            // Only a schedule update between startDate and now moves the start later. Older or
            // future updates are ignored.
            if (scheduleUpdateDate >= startDate && scheduleUpdateDate <= Date())
                scheduleUpdateDate
            else
                null
        }
    }

    private fun updateTakeTimeData(amountOfPopups: Int, startDateToCheck: Date) {
        val data = MedicationUpdateTakeTimeData(amountOfPopups, startDateToCheck.toServerString()).let {
            Gson().toJson(it)
        }
        evvolorPreferences.edit().putString("MedicationUpdateTakeTimeData", data).apply()
    }

    private fun getUntimelyTaken(measurements: List<MedicationMeasurement>, startDate: Date, medicationSchedule: MedicationSchedule?): Int {
        // Only taken reports whose reportedFor date lies between startDate and now are counted.
        measurements
            // First - filter the taken measurements in the given date range
            .filter { measurement ->
                if (measurement.status == MedicationMeasurement.Status.Taken.ordinal) {
                    val reportedDate = Utils.convertServerStringToDate(measurement.reportedFor)
                    DateUtils.isBetweenRange(reportedDate, startDate, Date())
                } else {
                    false
                }
            }
            // Then - filter the untimely ones according to the reported time
            .also { takenMeasurements ->
                val scheduledTime = medicationSchedule?.times?.firstOrNull()

                return takenMeasurements.filter { measurement ->
                    val reportedForDateTime = "${measurement.reportedFor} ${measurement.time}:00"
                    val takenAt = measurement.takenAt

                    // Reports without takenAt never count. The schedule time is only checked for
                    // presence, never compared.
                    takenAt?.let { takenAtTime ->
                        scheduledTime?.let {
                            val differenceMinutes = DateUtils.timeDifferenceInMinutesAbs(reportedForDateTime, takenAtTime)
                            // The difference is absolute, so early and late takes both count.
                            // Exactly 45 minutes is still on time.
                            differenceMinutes > 45L // if more than 45 minutes
                        } ?: false
                    } ?: false
                }.size
            }
    }

    /**
     * triggerThreshold is the number of untimely takes needed: 5 for Daily, 4 for Weekly.
     */
    private enum class ScheduleTypeData(component: DateUtils.DateComponent, val triggerThreshold: Int, amountOfUnits: Int) {
        Daily(DateUtils.DateComponent.Day,5, 9),
        Weekly(DateUtils.DateComponent.Week,4, 7);

        // Negative amount of days to go back from the reference date
        val daysToSubtract: Int = -1 * amountOfUnits * component.units
    }
}
