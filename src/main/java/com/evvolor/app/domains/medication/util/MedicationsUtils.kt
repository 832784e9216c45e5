package com.evvolor.app.domains.medication.util

import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.app.util.DateUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationMeasurement.Status
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.ScheduleType
import java.util.Date

object MedicationsUtils {

    /** Taken and Skipped count as reported. */
    fun isReportedStatus(status: Int) = status == Status.Taken.ordinal || status == Status.Skipped.ordinal

    @JvmName("isReported") fun Int.isReportedStatus() = isReportedStatus(this)

    fun List<MedicationMeasurement>.filterReported() = filter { it.status.isReportedStatus() }

    @JvmName("filterReportedOf")
    fun filterReported(measurements: List<MedicationMeasurement>) = measurements.filterReported()

    fun <T> T.toList(): List<T> = listOf(this)

    @JvmName("toListOf")
    fun <T> toList(item: T): List<T> = item.toList()

    /** The medication's schedule type (its MedicationData entry); callers ask on the main thread. */
    fun isScheduleType(medicationId: Int, type: ScheduleType) = MedicationData.getByValue(medicationId).scheduleType == type

    /** In the week of registration, goals start on the registration day, not on the week's first day. */
    fun optimizeByRegistrationWeek(weekDate: String): String {
        val registration = UserEvvolor.getInstance().dateRegisDate ?: return weekDate
        val regDate = Utils.convertServerStringToDate(registration)
        val sameWeek = DateUtils.getStartOfWeekDate(regDate) == DateUtils.getStartOfWeekDate(Utils.convertServerStringToDate(weekDate))
        return if (sameWeek && regDate.after(Utils.convertServerStringToDate(weekDate))) regDate.toServerString() else weekDate
    }

    /** A schedule for the medication from its defaults in the medications list, dated now. */
    fun convertIDtoMedicationSchedule(medicationId: Int): MedicationSchedule {
        val medication = MedicationsDatabase.getInstance().medications().getMedicationSync(medicationId)
        return MedicationSchedule(
            medicationType = medicationId,
            scheduleType = medication?.defaultScheduleType ?: ScheduleType.Daily.value,
            updatedAtLocal = Utils.convertDateToServerString(Date())
        )
    }
}
