/*
 * Builds the day's medication items by combining measurements, the latest schedule, the latest
 * dosage and the queried date. When the day has no measurements, it falls back to one default
 * item. Each emission pairs the items with whether the date is in the schedule or matches a
 * one-time date. The quick-report variant skips that check and exposes its first item as a
 * separate LiveData.
 */
package com.evvolor.app.domains.medication.model.onedefault

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.MedicationItem
import com.evvolor.app.domains.medication.model.MedicationsDayViewModel
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import java.util.Date

class OneDefaultMedicationViewModel : MedicationsDayViewModel() {

    /**
     * first() does not throw, because the item list always holds at least one element: either the
     * mapped measurements or the single default item.
     */
    private val quickReportItem = Transformations.map(getMedicationItems(true)) {
        it.first.first()
    }

    fun getMedicationItems(quickReport: Boolean = false): CombinedLiveData<Pair<List<MedicationItem>, Boolean>> {
        return CombinedLiveData(getMeasurementBySchedule, getLastMedicationScheduleFromDate(),
            lastMedDosageFromDate, dateQuery, lastMedSchedule) {
            // The casts rely on the order the sources were passed above: index 0 is measurements,
            // 1 is schedule, 2 is dosage and 3 is date; the fifth source is not read here.
            val measurements = it[0] as List<MedicationMeasurement>
            val schedule = it[1] as MedicationSchedule?
            val dosage = it[2] as MedicationDosage?
            val date = it[3] as Date

            val itemsToShow = measurements.map { MedicationItem.fromMeasurement(it, MedicationData.getByValue(it.medicationId), schedule) }
                .let { if (it.isEmpty()) null else it } ?: // if there is no measurement for this day check for default
                    getDefaultIfNeeded(dosage, schedule, date)

            val isInSchedule = quickReport || isInScheduleOrHasOneTime(schedule, date, itemsToShow.first().otDate)
            Pair(itemsToShow, isInSchedule)
        }
    }

    fun getQuickReportItem(): LiveData<MedicationItem> {
        return quickReportItem
    }

    private fun getDefaultIfNeeded(dosage: MedicationDosage?, schedule: MedicationSchedule?, date: Date): List<MedicationItem> {
        val dateToUse = getItemDate(date)
        return listOf(MedicationItem.fromDefault(dosage, schedule, dateToUse))
    }

    // when there is a last schedule weekday, the item is dated to that weekday instead of the given date
    private fun getItemDate(date: Date): Date {
        val lastWorkDay = getLastScheduleWeekDay()
        return if (lastWorkDay == null) {
            date
        } else {
            DateUtils.getWeekdayDate(date, lastWorkDay) ?: date
        }
    }

    private fun isInScheduleOrHasOneTime(schedule: MedicationSchedule?, date: Date, otDate: Date?): Boolean {
        // A one-time date takes priority: when it is present, the schedule weekdays are ignored
        // and only a same-day match with date counts.
        return if (otDate != null) {
            org.apache.commons.lang3.time.DateUtils.isSameDay(otDate, date)
        } else if (schedule != null){
            val weekday = with(DateUtils) { date.getWeekday() }

            // A schedule without weekdays counts as not scheduled.
            schedule.weekDays?.contains(weekday) ?: false
        } else {
            false
        }
    }
}
