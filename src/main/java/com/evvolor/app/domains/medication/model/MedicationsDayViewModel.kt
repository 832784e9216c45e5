/*
 * Backs a medication day screen: a date passed to setDate drives LiveData queries for
 * measurements, schedules and dosage of the active medication. reportMedication builds one
 * MedicationMeasurement from a MedicationItem and hands it to MedicationReportManager. That
 * manager's callback reports goals and clears medication notifications. reportMissingGoals fills
 * every day since the last achieved daily goal with placeholder measurements and reports them as
 * goals. None of the date-driven LiveData emits until setDate has been called at least once.
 */
package com.evvolor.app.domains.medication.model

import android.app.NotificationManager
import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.evvolor.app.domains.medication.managers.UpdateIntakeTimeManager
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.firebase.notifications.constants.NotificationType
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.splitTime
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.medication.MedicationReportGoalsManager
import com.evvolor.medication.MedicationReportManager
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.Medication
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.ScheduleType
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@StabilityInferred(parameters = 0)
open class MedicationsDayViewModel : ViewModel() {
    private val TAG = "MedicationsDayViewModel"
    /**
     * Single trigger for every date-based query below; each new value re-runs the switchMap
     * lambdas.
     */
    val dateQuery = MutableLiveData<Date>()

    var medication: Medication? = null
    /**
     * The switchMap lambdas read this when they run, but firstMedSchedule is built once at
     * construction with the initial value.
     */
    var medicationId: Int = MedicationFeatures.activeMedicationId
    val medDAO = MedicationsDatabase.getInstance().medications()

    /**
     * For a weekly schedule the range covers the week of the given date; otherwise start and end
     * are the same day's server string, so only that day's measurements are loaded.
     */
    protected val getMeasurementBySchedule = dateQuery.switchMap { date ->
        val currentDate = Utils.convertDateToServerString(date)

        val (startDay, endOfWeekDate) = if (MedicationsUtils.isScheduleType(
                medicationId,
                ScheduleType.Weekly
            )
        ) {
            DateUtils.getWeekDates(date)
        } else {
            currentDate to currentDate
        }

        return@switchMap medDAO.getMedicationMeasurements(startDay, endOfWeekDate)
    }

    /**
     * Each time the full measurement list changes, a new inner liveData computes the flag; the
     * trailing switchMap observes only the newest one, so results from older lists are dropped.
     */
    val showUpdateIntakePopup =
        medDAO.getMedicationMeasurements().map { measurements ->
            liveData(context = viewModelScope.coroutineContext) {
                // Today's schedule is read on the IO dispatcher to keep the database query off the
                // main thread.
                val shouldShowPopup = withContext(Dispatchers.IO) {
                    val currentSchedule =
                        medDAO.getMedicationSchedule(
                            medicationId,
                            with(AppUtils) { Date().toServerString() }
                        )
                    return@withContext UpdateIntakeTimeManager.shouldShowPopup(
                        measurements,
                        currentSchedule
                    )
                }
                emit(shouldShowPopup)
            }
        }.switchMap { liveData ->
            liveData
        }

    val firstMedSchedule = medDAO.getFirstSchedule(medicationId)
    /**
     * Re-queried on every date change, but always with today's date rather than the queried one.
     */
    val lastMedSchedule = dateQuery.switchMap {
        medDAO.getLiveMedicationSchedule(
            medicationId,
            Utils.convertDateToServerString(Date())
        )
    }

    /**
     * Unlike lastMedSchedule, this uses the queried date.
     */
    val lastMedDosageFromDate = dateQuery.switchMap {
        medDAO.getLiveMedicationDosage(
            medicationId,
            Utils.convertDateToServerString(it)
        )
    }

    /**
     * Returns a new LiveData on each call, so callers should keep and observe a single instance.
     */
    fun getLastMedicationScheduleFromDate(): LiveData<MedicationSchedule> {
        return dateQuery.switchMap {
            if (MedicationsUtils.isScheduleType(
                    medicationId,
                    ScheduleType.Weekly
                )
            ) {
                // Normalising to the start of the week and then to its end gives the same lookup
                // date for any day in that week.
                val currentWeekDate = DateUtils.getEndOfWeekDate(DateUtils.getStartOfWeekDate(it))
                medDAO.getLiveMedicationSchedule(
                    medicationId,
                    Utils.convertDateToServerString(currentWeekDate)
                ).map { schedule ->
                    schedule
                }
            } else {
                medDAO.getLiveMedicationSchedule(
                    medicationId,
                    Utils.convertDateToServerString(it)
                )
            }
        }
    }

    private fun todayDate(): String {
        return Utils.convertDateToServerString(Date())
    }

    fun setDate(date: Date) {
        dateQuery.value = date
    }

    /**
     * Null when lastMedSchedule has no value yet, when the schedule is not weekly, or when
     * weekDays is null.
     */
    fun getLastScheduleWeekDay(): Int? {
        return lastMedSchedule.value?.let { schedule ->
            if (schedule.scheduleType == ScheduleType.Weekly.value)
                schedule.weekDays?.first()
            else null
        }
    }

    /**
     * Null when no schedule value or no times are present.
     */
    fun getLastScheduleTime(): String? {
        return lastMedSchedule.value?.times?.first()
    }

    /**
     * Builds the measurement from the item, not from the dates passed in: reportedFor comes from
     * item.reportedFor, and takenDate is only used for takenAt and the one-time date update.
     */
    fun reportMedication(
        item: MedicationItem,
        takenTime: String,
        takenDate: Date,
        status: MedicationMeasurement.Status,
        lastDosageChanged: Boolean = false,
        oneTimeUpdate: Boolean = false,
        oneTimeDateUpdate: Boolean = false,
        useTakenTime: Boolean = false
    ) {
        val measurement = MedicationMeasurement()
        measurement.medicationId = item.id
        measurement.dosageAmount = item.dosage
        // TODO check med unit
        measurement.dosageUnitId = medication?.availableUnits?.firstOrNull() ?: 0
        // Report at the schedule time unless the taken time should be used
        measurement.time = if(oneTimeUpdate || !useTakenTime) item.scheduleTime else takenTime
        // Should use Reported for instead of taken date
        measurement.reportedFor = with(AppUtils) { item.reportedFor.toServerString() }
        // The report timestamp is always the current moment, whatever date is being reported for.
        measurement.reportedAt = Utils.longDateFormatterServer.format(Date())
        // Stored as the enum ordinal, so reordering Status changes stored values.
        measurement.status = status.ordinal
        measurement.formId = item.form
        measurement.serverId = item.serverId

        if(lastDosageChanged){
            measurement.lastDosageChange = Utils.convertDateToServerString(Date())
        }

        // With oneTimeUpdate the time field above keeps the schedule time, and takenTime is
        // carried here instead.
        if(oneTimeUpdate){
            measurement.oneTimeScheduleUpdate = takenTime
        }

        if(oneTimeDateUpdate){
            measurement.oneTimeScheduleDateUpdate = with(AppUtils) { takenDate.toServerString() }
        }

        // takenAt is set only for Taken and combines takenDate with the hour and minute from
        // takenTime.
        if (status == MedicationMeasurement.Status.Taken) {
            measurement.takenAt = with(AppUtils) {
                getTakenAtDateAndTime(
                    takenDate,
                    takenTime
                ).toServerString(true)
            }
        }

        Logger.d("UpdateIntakeTimeManager", "*********")
        Logger.d(
            "UpdateIntakeTimeManager",
            "REPORT MED: reported_for:${measurement.reportedFor}, status:${status.name}, time:${measurement.time}, takenAt:${measurement.takenAt}"
        )
        Logger.d("UpdateIntakeTimeManager", "*********")
        // The trailing lambda reports goals for this single measurement and then cancels
        // medication notifications; MedicationReportManager decides when it runs.
        MedicationReportManager.reportMedication(
            measurement,
            "MedicationDomain"
        ) {
            MedicationReportGoalsManager.reportMedGoals(listOf(measurement))
            removeMedNotifications()
        }
    }

    companion object {
        /**
         * Keeps the day of date and replaces its hour and minute with those from time, with
         * seconds set to 0; for example "08:30" gives 08:30:00 on that day. Milliseconds are
         * carried over from date.
         */
        fun getTakenAtDateAndTime(date: Date, time: String): Date {
            val takenAtDate = Calendar.getInstance()
            takenAtDate.time = date

            takenAtDate.set(Calendar.HOUR_OF_DAY, time.splitTime().first)
            takenAtDate.set(Calendar.MINUTE, time.splitTime().second)
            takenAtDate.set(Calendar.SECOND, 0)
            return takenAtDate.time
        }
    }

    /**
     * Cancels every active notification whose tag equals the MEDICATION type name, using the same
     * tag and id it was posted with.
     */
    private fun removeMedNotifications() {
        val context = Core.getInstance().context

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val activeNotifications = notificationManager.activeNotifications

        val medicationNotifications =
            activeNotifications.filter { it.tag == NotificationType.MEDICATION.name }
        val notificationIds = medicationNotifications.map { it.id }

        notificationIds.forEach { id ->
            notificationManager.cancel(NotificationType.MEDICATION.name, id)
        }
    }

    /**
     * Does nothing unless medication is open; otherwise it runs on the IO dispatcher and issues
     * database calls synchronously.
     */
    fun reportMissingGoals() {
        viewModelScope.launch(Dispatchers.IO) {
            if (MedicationFeatures.isMedicationOpen()) {
                val measurements = ArrayList<MedicationMeasurement>()
                val med = MedicationsDatabase.getInstance().medications()

                val lastAchievedGoals =
                    med.getLastUserMedicationAchievedGoalsSync(
                        MedicationUserGoals.GoalType.DAILY.ordinal,
                        todayDate()
                    )

                // Start goalsStartDate on register date - 1
                val userRegisterDate =
                    Utils.convertServerStringToDate(UserEvvolor.getInstance().dateRegisDate)

                // Default start is one day before registration, e.g. a registration on the 10th
                // gives the 9th.
                val cal = Calendar.getInstance()
                cal.time = userRegisterDate
                cal.add(Calendar.DATE, -1)

                // If goals have no achieved date set start date before user register date
                var goalsStartDate = cal.time
                // An existing achieved daily goal moves the start to that goal's date.
                lastAchievedGoals?.date?.let { goalsStartDate = Utils.convertServerStringToDate(it) }

                val datesBetween = DateUtils.getDatesBetween(goalsStartDate, Date())

                // One Undefined placeholder per date, keyed only by its reportedFor string.
                datesBetween.forEach {
                    measurements.add(
                        MedicationMeasurement(
                            reportedFor = Utils.convertDateToServerString(it),
                            status = MedicationMeasurement.Status.Undefined.ordinal
                        )
                    )
                }

                // Only when no goal has been achieved yet, stored measurements replace
                // placeholders for matching days. Stored measurements with no matching day are not
                // added. If several share a day, each removes the previous one, so only the last
                // stays.
                if (lastAchievedGoals == null) {
                    val medMeasurements =
                        MedicationsDatabase.getInstance().medications().getMedicationMeasurementsSync()
                    medMeasurements.forEach { item ->
                        val wasRemoved =
                            measurements.removeIf { it.reportedFor == item.reportedFor }
                        if (wasRemoved) {
                            measurements.add(item)
                        }
                    }
                }

                // Sends placeholders and any substituted stored measurements in one batch.
                MedicationReportGoalsManager.reportMedGoals(measurements)
            }
        }
    }
}
