/*
 * Builds the list of medication slots for a span of days by expanding each medication's schedule
 * into one entry per due day and time, then merging in measurements already stored for that span.
 * getScheduleMedicationsSearch loads the schedule joins and the window's stored measurements, then
 * hands both to generateMedicationSearchList. That method walks each day, picks the schedule
 * version in force through medicationSchedule, and checks whether the day is due by weekly
 * interval or weekday list. It copies status and timing from a matching stored measurement.
 * Leftover stored Taken/Skipped records are appended, and the result is sorted by date, tier, time
 * and medication.
 */
package com.evvolor.medication

import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getHour
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.MedicationScheduleJoin
import java.util.Calendar
import java.util.Date

object MedicationScheduleManager {

    /**
     * With the defaults the window runs from today through six days later, seven days in all, and
     * the loop below covers daysAhead + 1 days.
     */
    fun getScheduleMedicationsSearch(fromDate: Date = Date(), daysAhead: Int = 6): ArrayList<MedicationMeasurement> {
        //Get medications data and dates of remainding weeks from current week
        val medications = MedicationsDatabase.getInstance().medications()

        // All schedule joins are loaded, not only those touching the window; medicationSchedule
        // later narrows each join's versions to the window.
        val medicationsSchedules = medications.getMedicationsScheduleJoinSync()

        val calendar = Calendar.getInstance()
        calendar.time = fromDate

        //Increase days amount for correct medications measurements database request
        calendar.add(Calendar.DATE, daysAhead)

        // Both bounds are used twice: to limit the database query and to select schedule versions.
        // For example, a Monday fromDate with daysAhead 6 gives the following Sunday as the end.
        val startWeekDateFormat = Utils.dateFormatterServer.format(fromDate)
        val endWeekDateFormat = Utils.dateFormatterServer.format(calendar.time)

        //Get medications measurements by week
        val medicationsMeasurements =
            medications.getMedicationMeasurementsSync(startWeekDateFormat, endWeekDateFormat)

        return generateMedicationSearchList(
            fromDate,
            medicationsSchedules,
            startWeekDateFormat,
            endWeekDateFormat,
            medicationsMeasurements,
            daysAhead
        )
    }

    private fun generateMedicationSearchList(
        fromDate: Date,
        schedules: List<MedicationScheduleJoin>,
        startWeekDateFormat: String,
        endWeekDateFormat: String,
        measurements: List<MedicationMeasurement>,
        daysAhead: Int,
    ): ArrayList<MedicationMeasurement> {
        // Starts as a copy of every stored measurement. Each one matched to a generated slot is
        // removed, so what remains at the end is stored data with no slot in the window.
        val medicationMeasurements = ArrayList<MedicationMeasurement>()
        // Matched measurements whose takenAt date differs from their slot date; they may be
        // re-added after the loop.
        val measurementsNotInCurrentWeek = ArrayList<MedicationMeasurement>()
        // Receives each day once per schedule join, so it holds duplicates; it is only used for
        // membership checks after the loop.
        val weekDateFormat = ArrayList<String>()

        medicationMeasurements.addAll(measurements)

        val medicationsSaving = ArrayList<MedicationMeasurement>()

        val calendar = Calendar.getInstance()

        //Loop days
        for (i in 1..daysAhead + 1) {
            //Get current date in loop
            calendar.time = fromDate
            //-1 so the first day in loop is fromDate
            calendar.add(Calendar.DATE, i - 1)
            // Calendar numbers Sunday as 1 through Saturday as 7, so schedule.weekDays must use
            // the same numbering to match.
            val dayIndex = calendar.get(Calendar.DAY_OF_WEEK)

            schedules.forEach { scheduleJoin ->
                val reportedFor = Utils.dateFormatterServer.format(calendar.time)
                weekDateFormat.add(reportedFor)

                // A null result means no schedule version applies on this day, and the medication
                // gets no slot for it.
                val medicationSchedule = medicationSchedule(
                    scheduleJoin.schedules,
                    startWeekDateFormat,
                    endWeekDateFormat,
                    reportedFor
                )
                medicationSchedule?.let { schedule ->
                    var hasToExecute = false
                    //Check if execute day of the week
                    //ScheduleType 5 -> interval of frequency weeks counted from intervalStartDate, otherwise weekDays are used
                    if (schedule.scheduleType == 5) {
                        // Interval length in days. For example, frequency 2 gives 14.
                        val multiplier = schedule.frequency * 7
                        val intervalStartDate =
                            Utils.dateFormatterServer.parse(schedule.intervalStartDate)
                        val currentDate = calendar.time
                        // The arguments are ordered so the earlier date always comes first,
                        // whichever side of the interval start the current day falls on.
                        val daysMedInterval =
                            if (intervalStartDate!!.after(currentDate)) Utils.compareTwoDates(
                                currentDate,
                                intervalStartDate
                            ).toInt() else Utils.compareTwoDates(
                                intervalStartDate,
                                currentDate
                            ).toInt()

                        if (i >= 7) {
                            val newIntervalDate = Calendar.getInstance()
                            newIntervalDate.time = currentDate
                            if (intervalStartDate.after(currentDate))
                                newIntervalDate.add(Calendar.DATE, daysMedInterval)
                            else newIntervalDate.add(
                                Calendar.DATE,
                                multiplier - (daysMedInterval % multiplier)
                            )
                        }
                        // For example, with start on the 1st and frequency 2, the 15th gives 14 %
                        // 14 = 0 and is due, while the 8th gives 7 and is not. Frequency must be
                        // non-zero, since a modulo by zero throws ArithmeticException.
                        hasToExecute = (daysMedInterval % multiplier) == 0
                    } else
                        schedule.weekDays?.let { hasToExecute = it.contains(dayIndex) }

                    if (hasToExecute) {

                        //Loop times
                        schedule.times?.forEach { time ->
                            val existingMeasurement = measurements.firstOrNull {
                                // The match uses exact string equality on date and time, so stored
                                // strings must use the same formats as the ones generated here.
                                it.reportedFor == reportedFor &&
                                        it.time == time &&
                                        it.medicationId == scheduleJoin.medication?.medicationId
                            }

                            //Measurements taken on a different date than scheduled are kept aside
                            if (daysAhead > 0 && !existingMeasurement?.takenAt.isNullOrEmpty() && Utils.convertServerStringToDate(
                                    existingMeasurement!!.takenAt
                                ) != Utils.convertServerStringToDate(reportedFor)
                            ) {
                                // This only applies when more than one day is searched.
                                measurementsNotInCurrentWeek.add(existingMeasurement)
                            }

                            existingMeasurement?.let {
                                // Removing the match from the leftover pool keeps it from being
                                // appended again in the Taken/Skipped step below.
                                medicationMeasurements.remove(it)
                            }

                            val newMeasurement = MedicationMeasurement()
                            newMeasurement.dayIndex = dayIndex
                            newMeasurement.medicationId = scheduleJoin.medication?.medicationId ?: 0
                            // Prefers the stored unit, then the medication's unit, then 0.
                            newMeasurement.dosageUnitId =
                                existingMeasurement?.dosageUnitId ?: scheduleJoin.medication?._unitId?.intValue() ?: 0
                            // The dosage always comes from the schedule join, never from the
                            // stored measurement.
                            newMeasurement.dosageAmount = scheduleJoin.dosage?.amount ?: 0F
                            newMeasurement.lastDosageChange =
                                existingMeasurement?.lastDosageChange ?: ""
                            newMeasurement.time = time
                            newMeasurement.tierId = getTierFromTime(time)
                            newMeasurement.formId = 0
                            newMeasurement.blockFutureReporting = false
                            newMeasurement.defaultScheduleType = 0
                            // Matching required equal reportedFor strings, so a stored value here
                            // equals the generated date.
                            newMeasurement.reportedFor =
                                if (existingMeasurement?.reportedFor.isNullOrEmpty()) reportedFor else existingMeasurement?.reportedFor!!
                            // Slots with no stored record get the Undefined ordinal as their
                            // status.
                            newMeasurement.status = (existingMeasurement?.status
                                ?: MedicationMeasurement.Status.Undefined.ordinal)
                            newMeasurement.takenAt = existingMeasurement?.takenAt
                            newMeasurement.reportedAt = existingMeasurement?.reportedAt ?: ""

                            //Only measurements not taken or taken on the scheduled date are added
                            if (existingMeasurement?.takenAt.isNullOrEmpty() || Utils.convertServerStringToDate(
                                    existingMeasurement?.takenAt
                                ) == Utils.convertServerStringToDate(reportedFor)
                            )
                                // A slot whose stored record was taken on another date is left out
                                // here. The stored record itself may still return through the
                                // reportedAt check below.
                                medicationsSaving.add(newMeasurement)
                        }
                    }
                }
            }
        }
        //If some measurement wasn't taken today but measurement was taken in search days
        val measurementsForReport = ArrayList<MedicationMeasurement>()

        //Add back in list measurements which were reported on one of the searched days
        if (measurementsNotInCurrentWeek.isNotEmpty()) {



            // A set-aside record is re-added only when its reportedAt date falls on one of the
            // looped days; the rest are dropped.
            measurementsNotInCurrentWeek.forEach {
                val takenAtDate = weekDateFormat.firstOrNull { sundayDate ->
                    Utils.convertServerStringToDate(sundayDate) == Utils.convertServerStringToDate(it.reportedAt)
                }
                if (takenAtDate != null) {
                    measurementsForReport.add(it)
                }
            }

            measurementsForReport.forEach {
                medicationsSaving.add(it)
                measurementsNotInCurrentWeek.remove(it)
            }


        }


        //Send medications from database for saving, which wasn't in search week
        //This list should contain only records with status Taken/Skipped
        if (medicationMeasurements.isNotEmpty()) {
            val currentDateCalendar = Calendar.getInstance()

            //Create copy for unblocking
            val unblockMedications = ArrayList<MedicationMeasurement>()
            medicationMeasurements.forEach {
                // Only leftover records with status Taken or Skipped are kept; unmatched records
                // with any other status are discarded.
                if (it.status == MedicationMeasurement.Status.Taken.ordinal || it.status == MedicationMeasurement.Status.Skipped.ordinal) {
                    unblockMedications.add(it)
                }
            }

            unblockMedications.forEach {
                val medicationJoin = schedules.firstOrNull { join ->
                    join.medication?.medicationId == it.medicationId
                }
                // Fields are reset on the stored objects themselves, and only when the medication
                // still has a schedule join.
                if (medicationJoin != null) {
                    it.blockFutureReporting = false
                    it.formId = 0
                    it.defaultScheduleType = 0
                }

                // dayIndex is recomputed from the stored date so it uses the same DAY_OF_WEEK
                // numbering as the generated slots.
                currentDateCalendar.time =
                    Utils.dateFormatterServer.parse(it.reportedFor)
                it.dayIndex = currentDateCalendar.get(Calendar.DAY_OF_WEEK)
            }


            medicationsSaving.addAll(unblockMedications)
        }

        //Sort by date, tier, time and medication
        medicationsSaving.sortWith(compareBy({ it.reportedFor }, { it.tierId }, { it.time }, { it.medicationId }))
        return medicationsSaving
    }

    /**
     * Chooses the schedule version in force on a date. It takes the latest version updated on or
     * before the window start, adds versions updated inside the window, and returns the last one
     * updated on or before the date. For example, with versions from the 1st and the 10th and a
     * window of the 8th to the 14th, the 9th gets the 1st's version and the 11th gets the 10th's.
     * It returns null when no version qualifies. All comparisons are string comparisons.
     */
    internal fun medicationSchedule(
        schedules: List<MedicationSchedule>?,
        startWeekDateFormat: String,
        endWeekDateFormat: String,
        date: String
    ): MedicationSchedule? {
        val previousWeekSchedule =
            schedules?.sortedBy { it.updatedAtLocal }
                ?.lastOrNull { it.updatedAtLocal.compareTo(startWeekDateFormat) <= 0 }
        val currentWeekSchedules = schedules?.sortedBy { it.updatedAtLocal }?.filter {
            ((it.updatedAtLocal.compareTo(
                startWeekDateFormat
            ) > 0) && it.updatedAtLocal.compareTo(endWeekDateFormat) <= 0)
        }

        //arrayList of scheduleFrom previous week and this currentWeek
        var concatenatedLists: ArrayList<MedicationSchedule>? =
            if (previousWeekSchedule == null) null else arrayListOf(previousWeekSchedule)
        currentWeekSchedules?.let {
            if (it.isNotEmpty()) {
                concatenatedLists = (concatenatedLists ?: ArrayList()).apply { addAll(it) }
            }
        }

        concatenatedLists?.let {
            return it.lastOrNull { lastDate ->
                lastDate.updatedAtLocal.compareTo(date) <= 0
            }
        }
        return null
    }

    /**
     * @param time in 24h format - 13:00 etc.
     */
    private fun getTierFromTime(time: String): Int {
        // Assumes the time parses, since a null result throws here.
        val hour = Utils.parseTime(time)!!.getHour()
        val intoTimeRange = intoTimeRange@{ tierEnum: TiersEnum ->
            return@intoTimeRange hour in tierEnum.timeRange
        }

        // Checks tiers in order: hours 0–5 are early morning, 6–11 morning, and 12–17 noon, and
        // anything else falls to night. For example, "13:00" gives noon, ordinal 3.
        return if (intoTimeRange(TiersEnum.earlyMorning))
            TiersEnum.earlyMorning.ordinal
        else if (intoTimeRange(TiersEnum.morning))
            TiersEnum.morning.ordinal
        else if (intoTimeRange(TiersEnum.noon))
            TiersEnum.noon.ordinal
        else
            TiersEnum.night.ordinal

    }

    /**
     * tierId stores the ordinal, which is also a sort key, so reordering entries changes saved
     * values and sort order. none, afternoon and evening are never returned by getTierFromTime.
     */
    enum class TiersEnum(val timeRange: IntRange) {
        none(IntRange(0, 0)),
        earlyMorning(IntRange(0, 5)),
        morning(IntRange(6, 11)),
        noon(IntRange(12, 17)),
        afternoon(IntRange(0, 0)),
        evening(IntRange(0, 0)),
        night(IntRange(18, 24))
    }
}
