/*
 * Decides whether a user's daily and weekly medication goals are met, saves changed results
 * locally and sends them to the server. Other helpers count the reports a goal needs and list the
 * reports made in a day or week. reportMedGoals looks up the active goal for each measurement's
 * date and queues MedicationAchievedGoals entries. For weekly goals it calls isWeeklyGoalAchieved,
 * which compares reported measurements against getRequiredReportsCount. The schedule's
 * ScheduleStrategy decides which date and goal type each goal query uses. All state lives in the
 * database DAO held by the object, which every method reads synchronously.
 */
package com.evvolor.medication

import androidx.lifecycle.MutableLiveData
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.DateUtils
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.isoDaysMap
import com.evvolor.core.utils.isoDaysMapInversion
import com.evvolor.core.utils.Utils.convertDateToServerString
import com.evvolor.core.utils.Utils.convertServerStringToDate
import com.evvolor.logger.Logger
import com.evvolor.medication.api.CallBackMedicationsClass.MedicationsGoalsCallback
import com.evvolor.medication.api.MedicationGoalsApi.MedicationGoalsStore
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.goals.models.MedicationUserGoals.GoalType.DAILY
import com.evvolor.medication.goals.models.MedicationUserGoals.GoalType.WEEKLY
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.ScheduleType
import com.evvolor.medication.models.ScheduleType.Daily
import com.evvolor.medication.models.ScheduleType.SpecificDays
import com.evvolor.medication.models.ScheduleType.Weekly
import com.evvolor.medication.models.schedule.ScheduleStrategy
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar.DAY_OF_WEEK
import java.util.Date
import kotlin.math.roundToInt

object MedicationReportGoalsManager {
    val TAG = "MedicationReportGoalsManager"
    private val db = MedicationsDatabase.getInstance().medications()

    /**
     * Returns at once: the work runs on the io scheduler, and a failure is only logged, not passed
     * to the caller.
     */
    fun reportMedGoals(measurements: List<MedicationMeasurement>) {
        Completable.fromAction {

            // One list for the whole batch, so entries from earlier measurements can be replaced
            // or deduplicated by later ones.
            val achievedSendToServer = mutableListOf<MedicationAchievedGoals>()

            measurements.forEach {

                db.getLastUserMedicationUserGoalsSync(DAILY.ordinal, it.reportedFor)?.let { dailyGoal ->
                    if (dailyGoal.active) {
                        // Replaces any daily entry already queued for the same date, so the last
                        // measurement for a date decides it: Taken then Missed on one day leaves a
                        // single entry with achieved false.
                        achievedSendToServer.removeAll { queued -> queued.goalType == DAILY.ordinal && queued.date == it.reportedFor }
                        achievedSendToServer.add(MedicationAchievedGoals(it.reportedFor, isAchievedStatus(it.status), DAILY.ordinal, if (isAchievedStatus(it.status)) todayDate() else null))
                    }
                }


                db.getLastUserMedicationUserGoalsSync(WEEKLY.ordinal, it.reportedFor)?.let { weeklyGoal ->
                    if (weeklyGoal.active) {
                        val achieved = isWeeklyGoalAchieved(it.reportedFor, weeklyGoal, it.medicationId)
                        // Weekly entries are keyed by the start-of-week date, so every measurement
                        // from the same week maps to one key.
                        val start = convertDateToServerString(DateUtils.getStartOfWeekDate(convertServerStringToDate(it.reportedFor)))
                        val itemToSarInRequest = MedicationAchievedGoals(start, achieved, WEEKLY.ordinal, if (achieved) todayDate() else null)
                        // Skips an entry equal, by MedicationAchievedGoals equality, to one
                        // already queued; an entry for the same week with a different achieved
                        // flag is still added.
                        if (!achievedSendToServer.contains(itemToSarInRequest)) achievedSendToServer.add(itemToSarInRequest)
                    }
                }

                // Skip goals whose achieved state is already stored locally
                val achievedSendToServerIterator = achievedSendToServer.iterator()
                // Runs after every measurement over the whole queue, and drops entries whose
                // stored achieved flag already matches. An entry dropped here can be queued again
                // by a later measurement and is then checked again.
                while (achievedSendToServerIterator.hasNext()) {
                    val achievedSendToServer = achievedSendToServerIterator.next()

                    val dbGoal = db.getSpecificUserMedicationAchievedGoalsSync(achievedSendToServer.goalType, achievedSendToServer.date)
                    Logger.d(TAG, "goalType: " + achievedSendToServer.goalType)
                    Logger.d(TAG, "dbGoal.achieved: " + dbGoal?.achieved)
                    Logger.d(TAG, "achievedSendToServer.achieved: " + achievedSendToServer.achieved)
                    // Entries with no stored row, or with a stored row whose achieved flag
                    // differs, stay queued.
                    if (dbGoal != null && dbGoal.achieved == achievedSendToServer.achieved) {
                        achievedSendToServerIterator.remove()
                    }
                }

            }


            if (achievedSendToServer.isNotEmpty()) {
                // Rows are written before the request is enqueued, so later calls compare against
                // them whatever the request's outcome.
                db.insertMedicationAchievedGoals(achievedSendToServer)

                // Only the callback holds this LiveData; nothing in this method observes it.
                val user_goals_live_data = MutableLiveData<Resource<String>>()
                val request = MedicationGoalsStore(achievedSendToServer)
                request.enqueue(SaveCallback(RenewTokenCallback(MedicationsGoalsCallback(user_goals_live_data), request), request))

            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ Logger.d(TAG, "Saved") }, { Logger.e(TAG, "Failed", it) })

    }

    private fun todayDate(): String {
        return convertDateToServerString(Date())
    }

    /**
     * DAILY uses the given date as both bounds; any other type uses the week range around it. With
     * filterReported, only Taken or Skipped measurements are kept.
     */
    fun getReportedMeasurements(date: String, timePeriod: MedicationUserGoals.GoalType, filterReported: Boolean = true): List<MedicationMeasurement> {
        val dateRange = DateUtils.getWeekDatesWithTime(convertServerStringToDate(date), false)
        val startDate = if (timePeriod == DAILY) date else dateRange.first
        val finishDate = if (timePeriod == DAILY) date else dateRange.second
        var data = db.getMedicationMeasurementsSync(startDate, finishDate)
        if (filterReported) data = data.filter { isAchievedStatus(it.status) }
        return data

    }

    /**
     * Returns false when no goal matches the strategy's query date and goal type.
     */
    fun getLastUserGoalIsActive(date: String, i: Int, goalType: MedicationUserGoals.GoalType): Boolean {
        val scheduleStrategy = getScheduleStrategy(i)
        val dateFormatsByScheduleType = scheduleStrategy.getQueryDate(date)
        val goalTypeForQuery = scheduleStrategy.getQueryGoalType(goalType)
        val userGoals = db.getLastUserMedicationUserGoalsSync(goalTypeForQuery, dateFormatsByScheduleType)
        return userGoals?.active ?: false

    }

    /**
     * A missing schedule passes a null type to ScheduleType.getStrategy.
     */
    private fun getScheduleStrategy(i: Int): ScheduleStrategy {
        val scheduleType = db.getMedicationScheduleById(i)?.scheduleType
        return ScheduleType.getStrategy(scheduleType)
    }

    /**
     * Returns 0 when the goal is inactive or nothing is due. Otherwise it returns the goal's
     * threshold percent of the reports due, rounded, and at least 1. For example, 3 weekdays × 2
     * times = 6; a threshold of 50 gives 3, and a threshold of 10 gives 0.6, which rounds to 1.
     */
    fun getRequiredReportsCount(
        i: Int,
        initialDate: String,
        goalType: MedicationUserGoals.GoalType,
        savedMeasurements: List<MedicationMeasurement> = emptyList()
    ): Int {
        val scheduleType = db.getMedicationScheduleById(i)?.scheduleType
        val scheduleStrategy = getScheduleStrategy(i)
        val dateFormatsByScheduleType = scheduleStrategy.getQueryDate(initialDate)
        val goalTypeForQuery = scheduleStrategy.getQueryGoalType(goalType)

        val medication = db.getMedicationSchedule(i, dateFormatsByScheduleType)

        val userGoals = db.getLastUserMedicationUserGoalsSync(goalTypeForQuery, dateFormatsByScheduleType)
        // A missing goal does not return 0; the threshold then counts as 0, so the result is 1
        // whenever any report is due.
        if (userGoals != null && userGoals.active == false) return 0

        // Turns each scheduled weekday into the server date string of that day, using the strategy
        // and initialDate.
        val weekDaysIso = medication?.weekDays?.map { day ->
            scheduleStrategy.getWeekdayDateServerString(initialDate, day)
        } ?: emptyList()
        // Use the rescheduled date when a one-time schedule change moved the report
        val weekDaysIsoMeasurement = weekDaysIso.map { weekday ->
            savedMeasurements.firstOrNull { it.reportedFor == weekday && it.oneTimeScheduleDateUpdate != null && it.oneTimeScheduleDateUpdate != it.reportedFor }?.oneTimeScheduleDateUpdate ?: weekday
        }
        // Calendar.DAY_OF_WEEK values run from 1 (Sunday) to 7 (Saturday).
        val weekDaysSdkApi = weekDaysIsoMeasurement.map { getWeekday(it) }
        // DAILY keeps only the days that fall on initialDate's weekday. Any other goal type gives
        // null and the method returns 0.
        val filteredWeekDays = when (goalType) {
            WEEKLY -> optimizeForFirstWeekOfRegistration(weekDaysSdkApi, scheduleType)
            DAILY -> weekDaysSdkApi.filter { it == getWeekday(initialDate) }
            else -> null
        } ?: return 0
        val totalReports = filteredWeekDays.size * (medication?.times?.size ?: 0)
        if (totalReports == 0) return 0
        val threshold = userGoals?.threshold?.toFloat() ?: 0.0f
        // The float product is rounded to nearest, so 6 × 0.5 = 3.0 gives 3 and 6 × 0.25 = 1.5
        // gives 2.
        val applyThreshold = (totalReports * (threshold / 100)).roundToInt()
        return if (applyThreshold == 0) 1 else applyThreshold
    }

    /**
     * Only Daily schedules are trimmed for the registration week; other types keep all their days.
     */
    private fun optimizeForFirstWeekOfRegistration(weekDaysSdkApi: List<Int>, scheduleType: Int?) =
        if (scheduleType != Daily.value) weekDaysSdkApi else optimizeForFirstWeekOfRegistration(weekDaysSdkApi)

    // During the first week only days on or after the registration day count
    private fun optimizeForFirstWeekOfRegistration(weekDays: List<Int>): List<Int> {
        // Each branch passes one side of the comparison through a map before comparing. The !!
        // throws if a weekday has no map entry. The else branch returns mapped values, which is
        // safe only because the caller uses just the list's size.
        if (isFirstWeekFromRegistration()) {
            return if (UserEvvolor.getInstance().iso_start_date == 1) {
                weekDays.filter { it >= isoDaysMap[getWeekday(UserEvvolor.getInstance().dateRegisDate)]!! }
            } else {
                weekDays.map { isoDaysMapInversion[it]!! }.filter { it >= getWeekday(UserEvvolor.getInstance().dateRegisDate) }
            }
        }
        return weekDays
    }

    /**
     * Parses a server date string and returns its Calendar day of week.
     */
    private fun getWeekday(serverString: String): Int {
        return getCalendar(convertServerStringToDate(serverString)).get(DAY_OF_WEEK)
    }

    /**
     * Schedule types other than Daily, SpecificDays and Weekly always give false.
     */
    private fun isWeeklyGoalAchieved(requestDate: String, weeklyGoal: MedicationUserGoals, medicationId: Int): Boolean {
        val dateForQuery = getScheduleStrategy(medicationId).getQueryDate(requestDate)
        val medicationSchedule = db.getMedicationSchedule(medicationId, dateForQuery)
        // The whole week's measurements, unfiltered, go to getRequiredReportsCount so that
        // rescheduled dates move days there; only this medication's Taken or Skipped reports are
        // counted below.
        val reportedMeasurements = getReportedMeasurements(requestDate, WEEKLY, false)
        val weeklyReported = reportedMeasurements.filter { isAchievedStatus(it.status) && it.medicationId == medicationId }
        val percentageNeed = weeklyGoal.threshold
        var achieved = false
        val type = medicationSchedule?.scheduleType
        if (type == Daily.value || type == SpecificDays.value || type == Weekly.value) {
            val requiredReports = getRequiredReportsCount(medicationId, requestDate, WEEKLY, reportedMeasurements)
            // The percentage is truncated: 2 of 3 gives 66, which meets a threshold of 66 but not
            // 67. A zero divisor gives Infinity or NaN, which is why achieved also requires
            // requiredReports > 0.
            val percentageOfReportsThisWeek = (weeklyReported.size.toDouble() / requiredReports.toDouble() * 100).toInt()
            Logger.d(TAG, "percentageOfReportsThisWeek: $percentageOfReportsThisWeek")
            Logger.d(TAG, "weeklyReported.size: ${weeklyReported.size}")
            Logger.d(TAG, "requiredReports: ${requiredReports}")
            // A week that requires no reports has no goal to achieve, as the goal views treat it.
            achieved = requiredReports > 0 && percentageOfReportsThisWeek >= percentageNeed
            Logger.d(TAG, "is Achieved weekly: $achieved")
        }
        return achieved
    }

    /**
     * True while the day difference from the start of the registration week to now is below 7.
     */
    private fun isFirstWeekFromRegistration(): Boolean {
        val priView = DateUtils.getStartOfWeekDate(convertServerStringToDate(UserEvvolor.getInstance().dateRegisDate))
        val difference = DateUtils.getDaysDifference(priView, Date())
        if (difference < 7) {
            return true
        }
        return false
    }

    /**
     * Taken and Skipped both count as reported; every other status does not.
     */
    private fun isAchievedStatus(status: Int) = status == MedicationMeasurement.Status.Taken.ordinal || status == MedicationMeasurement.Status.Skipped.ordinal

}
