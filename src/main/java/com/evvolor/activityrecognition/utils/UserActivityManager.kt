/*
 * Keeps the cached and stored day activity entities running up to today, and derives the user
 * profile used for activity calculations. updateDaysActivity loads a list into DaysActivityManager
 * and saves it. Unless the list's first entry is dated today, addMissingActivityEntities then
 * creates one entity per day, from the last stored day (or the registration date) through today.
 * Each new entity takes its goals from the plan for its week, falling back to the last stored
 * day's values when there is no plan. createWeekItems rebuilds the week items from every stored
 * day and the week plans.
 */
package com.evvolor.activityrecognition.utils

import android.content.Intent
import android.text.TextUtils
import com.evvolor.activityrecognition.UserPref
import com.evvolor.activityrecognition.activityDetection.ActivityRecognitionManager
import com.evvolor.activityrecognition.dailyActivity.DailyActivityService
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.model.ProgramVersion
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.core.ApplicationLifecycleManager
import com.evvolor.core.Core
import com.evvolor.core.RunningComponentsManager
import com.evvolor.core.UserEvvolor
import com.evvolor.core.status_bit.StatusBit
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class UserActivityManager {
    companion object{

    val userPreferences: UserPref
        @JvmName("userPreferences") get() = getUserPreferences()

    /**
     * Combines gender, age and the user's height, and uses 170 when the height converts to 0.
     */
    fun getUserPreferences(): UserPref {
        val gender = UserEvvolor.getInstance().gender
        val preferredWeight = if (UserEvvolor.getInstance().heightUser.toInt() != 0) {
            UserEvvolor.getInstance().heightUser.toInt()
        } else {
            170 // Default height
        }
        val age = UserEvvolor.getInstance().age
        return UserPref(preferredWeight, age, UserPref.Gender.fromValue(gender))
    }

    /**
     * Example: if today is the 10th and the last cached day is the 7th, the 3-day difference drops
     * to 2 because the 7th is already stored, so the 8th, 9th and 10th are created. With an empty
     * cache and a registration date of the 7th, there is no drop, and the 7th through the 10th are
     * created.
     */
    fun addMissingActivityEntities() {
        Logger.d("UserEvvolor", "addMissingActivityEntities")
        val UTC_DATE_SERVER: SimpleDateFormat = Utils.dateFormatterServer
        val calendar: Calendar = Calendar.getInstance()
        val currentTimeMillis = calendar.timeInMillis
        val dateRegis = UserEvvolor.getInstance().dateRegisDate
        var todayDate: Date
        var lastDay: Date
        // 1 when counting from the last cached day (already stored), 0 when counting from the registration date
        var totalMissingDays = 1
        try {
            // Formatting and then parsing drops anything the server format does not hold, so today
            // is compared with the stored dates at the same precision.
            todayDate = UTC_DATE_SERVER.parse(UTC_DATE_SERVER.format(calendar.time))
            if (DaysActivityManager.getInstance().isEmpty) {
                // Without a registration date, the user is marked logged out and activity updates,
                // running components, the daily service and the live bit are stopped. The
                // IllegalArgumentException is not caught below, so it reaches the caller.
                if (TextUtils.isEmpty(dateRegis)) {
                    Core.getInstance().sharedPreferences.edit().putBoolean("LoggedIn", false).apply()
                    val context = Core.getInstance().context
                    val mActivityRecognitionManager = ActivityRecognitionManager(context, null)
                    mActivityRecognitionManager.removeActivityUpdates()
                    RunningComponentsManager.stop(context, ApplicationLifecycleManager.isAppInForeground())
                    val startIntent = Intent(context, DailyActivityService::class.java)
                    context.stopService(startIntent)
                    StatusBit.getInstance().stopLiveBit(context)
                    throw IllegalArgumentException("dateRegisDate is null")
                }
                lastDay = UTC_DATE_SERVER.parse(dateRegis)
                totalMissingDays = 0
            } else {
                val lastCachedDayActivityEntity = DaysActivityManager.getInstance().lastCachedDay
                lastDay = UTC_DATE_SERVER.parse(lastCachedDayActivityEntity?.date)
                // Today is already cached, so nothing is added.
                if (todayDate == lastDay) {
                    Logger.d("UserEvvolor", "should not come here ... ???!")
                    return
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            Logger.e("UserEvvolor", e.toString())
            // On a parse error both dates are set to now, so the difference is zero and only today
            // is created.
            todayDate = calendar.time
            lastDay = todayDate
        }
        val dateDiff = todayDate.time - lastDay.time
        // Counts whole days by integer division, so a partial day is dropped.
        var missingDays = (dateDiff / (1000 * 60 * 60 * 24)).toInt()
        if (missingDays > 0 && totalMissingDays != 0) missingDays--
        totalMissingDays = Math.max(missingDays, 0)
        Logger.d("UserEvvolor", "(zero base)- totalMissingDays : $totalMissingDays")
        val newEntities: MutableList<DayActivityEntity> = ArrayList()
        var missingDaysCount = totalMissingDays
        run {
            // Runs totalMissingDays + 1 times, counting down from the oldest day to 0, which is
            // today.
            while (missingDaysCount > -1) {
                // Steps back from the current moment, not from midnight, in whole 24-hour days;
                // the Long literal makes the product a Long so it cannot overflow Int.
                calendar.timeInMillis = currentTimeMillis - missingDaysCount * 86400000L
                val dayText: String = UTC_DATE_SERVER.format(calendar.time)
                val entity = DayActivityEntity()
                entity.date = dayText // set date
                val weekStartDate: String = UTC_DATE_SERVER.format(UserEvvolor.getStartWeekDate(calendar.timeInMillis))
                entity.record_week_start_date = weekStartDate // set week start date entity as string
                // addDayActivityEntity inserts at index 0, so after the loop today's entity comes
                // first in the cache.
                addDayActivityEntity(entity)
                newEntities.add(entity)
                missingDaysCount--
            }
        }
        // Only the new entities are saved here; the loop has already added them to the cache.
        DaysActivityManager.getInstance().saveDaysActivity(newEntities)
    }

    /**
     * The daily goal is set whether or not there is a program; the continuity goals, program and
     * target count are 0 when ProgramVersion reports no program.
     */
    private fun addDayActivityEntity(entity: DayActivityEntity) {
        val weekAsDate = entity.record_week_start_date
        val weekPlan = ActivityUtils.getWeekPlan(weekAsDate)
        val goal: Int = getGoal(weekPlan)
        val isProgramSet = ProgramVersion.hasProgram()
        val continuityLengthGoal: Int = if (isProgramSet) getContinuityLengthGoal(weekPlan) else 0
        val continuityFrequencyGoal: Int = if (isProgramSet) getContinuityFrequencyGoal(weekPlan) else 0
        val program: Int = if (isProgramSet) getProgram(weekPlan) else 0
        val dailyGoalMetCount: Int = if (isProgramSet) getDailyGoalMetCount(weekPlan) else 0
        entity.activity.goal = goal
        entity.activity.continuityLengthGoal = continuityLengthGoal
        entity.activity.continuityFrequencyGoal = continuityFrequencyGoal
        entity.activity.program = program
        entity.activity.targetDailyGoalMet = dailyGoalMetCount

        DaysActivityManager.getInstance().add(0, entity)
    }

    /**
     * This getter and the next two take the value from the week plan or, when there is no plan,
     * from the last cached day, and return 0 when there is no cached day.
     */
    private fun getContinuityLengthGoal(weekPlan: WeekPlan?): Int {
        val continuityLengthGoal: Int
        if (weekPlan != null) {
            continuityLengthGoal = weekPlan.dailyContinuityLengthGoal
        } else {
            val lastCachedDay = DaysActivityManager.getInstance().lastCachedDay
            val lastCachedDayActivity = lastCachedDay?.activity
            continuityLengthGoal = lastCachedDayActivity?.continuityLengthGoal ?: 0
        }

        return continuityLengthGoal
    }

    private fun getContinuityFrequencyGoal(weekPlan: WeekPlan?): Int {
        val continuityFrequencyGoal: Int
        if (weekPlan != null) {
            continuityFrequencyGoal = weekPlan.dailyContinuityFrequencyGoal
        } else {
            val lastCachedDay = DaysActivityManager.getInstance().lastCachedDay
            val lastCachedDayActivity = lastCachedDay?.activity
            continuityFrequencyGoal = lastCachedDayActivity?.continuityFrequencyGoal ?: 0
        }

        return continuityFrequencyGoal
    }

    private fun getProgram(weekPlan: WeekPlan?): Int {
        val program: Int
        if (weekPlan != null) {
            program = weekPlan.program
        } else {
            val lastCachedDay = DaysActivityManager.getInstance().lastCachedDay
            val lastCachedDayActivity = lastCachedDay?.activity
            program = lastCachedDayActivity?.program ?: 0
        }
        return program
    }

    private fun getDailyGoalMetCount(weekPlan: WeekPlan?): Int {
        val targetDailyGoalMetCount: Int
        if (weekPlan != null) {
            targetDailyGoalMetCount = weekPlan.targetDailyGoalMet
        } else {
            val lastCachedDay = DaysActivityManager.getInstance().lastCachedDay
            val lastCachedDayActivity = lastCachedDay?.activity
            targetDailyGoalMetCount = lastCachedDayActivity?.targetDailyGoalMet ?: 0
        }
        return targetDailyGoalMetCount
    }

    private fun getGoal(weekPlan: WeekPlan?): Int {
        val goal: Int
        if (weekPlan != null) {
            // Splits the weekly goal over five days with integer division: 150 gives 30, and 152
            // also gives 30.
            val dailyGoal = weekPlan.goal / 5
            goal = dailyGoal
        } else {
            // Unlike the other getters, this fallback reads the last day from the database rather
            // than the cache; an empty result gives 0.
            val lastDayActivityEntity = DailyActivityDatabase.getInstance().dailyActivity().getLastDayActivitySync()
            val lastDayActivity = if (lastDayActivityEntity.isNotEmpty()) {
                lastDayActivityEntity[0]
            } else {
                null
            }
            val lastCachedDayActivity = lastDayActivity?.activity
            goal = lastCachedDayActivity?.goal ?: 0
        }
        return goal
    }

    /**
     * Builds the week items from all stored days and the week plans.
     */
    @Synchronized
    fun createWeekItems() {
        // @Synchronized on a companion function locks the companion object, so two calls cannot
        // rebuild and set the week items at the same time.
        val allDaysActivityEntity = DailyActivityDatabase.getInstance().dailyActivity().getAllDaysActivitySync()
        val weekItems = ActivityUtils.createWeekItems(allDaysActivityEntity, ActivityUtils.getWeeksPlan())

        ActivityUtils.setWeekItems(weekItems)
    }

    /**
     * @param dayActivityEntities : list of day activity entities to cache and save; missing days up to today are added afterwards.
     */
    fun updateDaysActivity(dayActivityEntities: List<DayActivityEntity>) {
        val nowDateAsString = Utils.dateFormatterServer.format(Calendar.getInstance().time)
        // The cache is given a new ArrayList that holds the same entities.
        DaysActivityManager.getInstance().initDaysActivity(ArrayList(dayActivityEntities))
        DaysActivityManager.getInstance().saveDaysActivity(dayActivityEntities)
        // Only the first entry's date is checked; an empty list skips this return and goes on to
        // add missing days.
        if (dayActivityEntities.isNotEmpty() && dayActivityEntities[0].date == nowDateAsString) {
            // The last available day activity entity is up to date (its date is today). No need to add missing entities, cache is ready.
            return
        }
        addMissingActivityEntities() // add the missing day activity entities up to today
    }
}
}
