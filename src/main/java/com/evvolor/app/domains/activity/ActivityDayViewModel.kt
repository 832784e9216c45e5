/*
 * Turns one selected date into LiveData streams for an activity screen: the day's record, the
 * week's records and plans, a merged activity list, and totals of steps, calories and distance.
 * setDate feeds dateQuery, which is combined with the Health Connect flag to drive each switchMap
 * query. The day record's valid segments become automatic activity groups, and its invalid
 * segments add to a duration total and a step total. Those groups and the manual entries are
 * merged into one list sorted by start. Totals come from the day record minus the automatic/manual
 * overlap and are then formatted as text.
 */
package com.evvolor.app.domains.activity

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.activityDetection.ActivityType
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.entities.IUserActivityItem
import com.evvolor.activityrecognition.entities.UserAutomaticActivity
import com.evvolor.activityrecognition.entities.UserManualActivity
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.app.domains.activity.adapter.ExpandableActivity
import com.evvolor.app.domains.activity.model.ActivityTotals
import com.evvolor.app.domains.activity.model.ActivityTotalsText
import com.evvolor.app.hp.HomePageWeekViewModel
import com.evvolor.app.util.DateUtils
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.TimeUnit

@StabilityInferred(parameters = 0)
class ActivityDayViewModel : ViewModel() {
    // region - queries
    private val activityDb = DailyActivityDatabase.getInstance()

    private val dateQuery = MutableLiveData<String>()
    /**
     * Emits the date again whenever the date or the Health Connect flag changes, so every query
     * below runs again after the data source is switched.
     */
    private val sourceData = combineWith(dateQuery, HealthConnectConsts.isUsingHealthConnectLiveData()) { date, _ -> date }
    val dayActivity = Transformations.switchMap(sourceData) {
        if (it != null) {
            // The range query uses the same start and end, so it returns at most that one day; an
            // empty result gives null.
            Transformations.map(activityDb.dailyActivity().getDaysActivityRangeByDate(it, it)) { days ->
                days.firstOrNull()
            }
        } else null
    }

    private val weekActivity = Transformations.switchMap(sourceData) { date ->
        if (date != null) {
            val dateToCheck = Utils.convertServerStringToDate(date)
            val weekEndDate = DateUtils.getEndOfWeekDate(dateToCheck)
            // The range runs from the selected date itself to the end of its week.
            val startOfWeekServerDate = date
            Transformations.map(activityDb.dailyActivity().getDaysActivityRangeByDate(startOfWeekServerDate, Utils.convertDateToServerString(weekEndDate))) { days ->
                HomePageWeekViewModel.generateWeekDataList(Utils.convertServerStringToDate(date), days) { dayEntity -> dayEntity.date!! }
            }
        } else null
    }
    /**
     * Keeps the first record for each day in the map's order; a day with no record maps to null.
     */
    val weekActivityByDays = Transformations.switchMap(weekActivity) { MutableLiveData(it.values.map { dayList -> dayList.firstOrNull() }) }

    /**
     * Unlike weekActivity, this range spans the whole week, from the start of the week of the date
     * to its end.
     */
    val weekPlans = Transformations.switchMap(sourceData) {
        activityDb.weekActivityDao().getWeekPlanRange(
            Utils.convertDateToServerString(DateUtils.getStartOfWeekDate(Utils.convertServerStringToDate(it)), false),
            Utils.convertDateToServerString(DateUtils.getEndOfWeekDate(Utils.convertServerStringToDate(it)), false)
        )
    }

    private val sessions = Transformations.map(dayActivity) { it?.sessions }
    private val automaticActivity = Transformations.map(sessions) {
        val sessionsList = arrayListOf<DayActivityEntity.SessionEntity.SegmentEntity>()
        it?.forEach { session ->
            sessionsList.addAll(session.segments.filter { segment -> segment.isValid() })
        }
        // Sorting comes before groupBy, so each group's segments are in start order. Groups keep
        // the order in which their types first appear, which is by earliest segment.
        sessionsList.sortedBy { it.startTimeInMillis }.groupBy { it.activity_type }.values
    }

    val notValidActivityDuration = Transformations.map(sessions) {
        var totalMinutes = 0.0
        it?.let { sessions ->
            val sessionsList = arrayListOf<DayActivityEntity.SessionEntity.SegmentEntity>()
            sessions.forEach { session ->
                sessionsList.addAll(session.segments.filter { segment -> !segment.isValid() })
            }
            sessionsList.forEach { segment ->
                totalMinutes += segment.duration
            }
            // The summed durations are divided by 60 and rounded up to one decimal, e.g. 130 gives
            // 2.1666 and then 2.2.
            totalMinutes = round(totalMinutes / 60, 1)
        }
        totalMinutes
    }

    private val notValidSteps = Transformations.map(sessions) {
        var totalSteps = 0
        // These steps from invalid segments are added back into the day's step total in
        // populateCaloriesStepsDistance.
        it?.forEach { session -> session.segments.filter { segment -> !segment.isValid() }.forEach { segment -> totalSteps += segment.steps } }
        totalSteps
    }
    val manualActivity = Transformations.map(dayActivity) { it?.activity?.manualActivities ?: emptyList() }
    private val activitiesPair = combineWith(automaticActivity, manualActivity) { automatic, manual -> Pair(automatic, manual) }
    val mixedActivities = combineWith(activitiesPair, HealthConnectConsts.isUsingHealthConnectLiveData()) { activityPair, connected ->
        val activities = arrayListOf<IUserActivityItem>()
        // Automatic groups are hidden only when connected is true and KEY_HIDE_SEGMENTS is set; a
        // null flag still shows them.
        if (connected == false || !Core.getInstance().sharedPreferences.getBoolean("KEY_HIDE_SEGMENTS", false)) {
            activityPair?.first?.forEach { item ->
                val expandable = ExpandableActivity(
                    item.map { segment ->
                        UserAutomaticActivity(segment)
                    }.toMutableList()
                )
                expandable.sortItems()
                activities.add(expandable)
            }
        }
        activityPair?.second?.forEach { item ->
            val manualActivityType = ManualActivityType.values()[item.activityTypeId]
            if (manualActivityType == ManualActivityType.walking || manualActivityType == ManualActivityType.running) {
                // Manual walking or running entries join a group of the same type instead of
                // standing alone.
                addManualWalkingOrRunning(item, activities, if (manualActivityType == ManualActivityType.walking) ManualActivityType.walking else ManualActivityType.running)
            } else {
                activities.add(UserManualActivity(item))
            }
        }
        if (activities.size > 1) {
            activities.sortBy { it.start }
        }

        activities
    }

    private fun addManualWalkingOrRunning(it: DayActivityEntity.ActivityEntity.ManualActivity, activities: ArrayList<IUserActivityItem>, manualActivityType: ManualActivityType) {
        // Takes the first group whose type matches; later manual entries of that type are added to
        // the same group.
        val stepActivity = activities.firstOrNull { act -> act is ExpandableActivity && act.activityType == manualActivityType }
        //Add to existing group
        if (stepActivity != null) {
            (stepActivity as ExpandableActivity).addItem(UserManualActivity(it))
        } else {
            //Or create new one
            val group = ExpandableActivity(arrayListOf())
            group.addItem(UserManualActivity(it))
            activities.add(group)
        }
    }

    private val totals = combineWith(mixedActivities, notValidSteps) { activities, notValidSteps ->
            dayActivity.value?.let {
                // Totals are computed only when both the day record and the list exist; every
                // other case gives all zeros.
                if (activities != null && !activities.equals(it)) {
                    populateCaloriesStepsDistance(it, notValidSteps ?: 0)
                } else {
                    ActivityTotals(0, 0.0, 0.0)
                }
            } ?: ActivityTotals(0, 0.0, 0.0)
        }
    /**
     * A day counts as empty only if the list is empty and steps are zero, so a day with steps but
     * no list items is not empty.
     */
    val isActivityEmpty = combineWith(mixedActivities, totals) { adapterActivities, totals ->
        (adapterActivities == null || adapterActivities.isEmpty()) && (totals != null && totals.steps == 0)
    }
    val totalsStrings = Transformations.map(totals) {
        // Locale.US fixes the grouping sign as a comma and the decimal sign as a point, whatever
        // the device locale is.
        val format = DecimalFormat("#,###", DecimalFormatSymbols(Locale.US))
        val distanceFormat = DecimalFormat("#,###0.0", DecimalFormatSymbols(Locale.US))
        ActivityTotalsText(
            format.format(it.steps),
            format.format(it.calories),
            "${distanceFormat.format(it.distance)} ${Dictionary.get(if (UserEvvolor.getInstance().unitsForUser == 1) "KM_label" else "Miles_label")}"
        )
    }
    // endregion
    // region functions
    fun setDate(date : String) {
        // Setting the same date again would make every switchMap above run its query again, so it
        // is skipped.
        if (date != dateQuery.value) {
            dateQuery.value = date
        }
    }

    private fun populateCaloriesStepsDistance(dailyActivity: DayActivityEntity, notValidSteps: Int): ActivityTotals {
        var totalSteps = 0
        dailyActivity.activity.manualActivities.forEach {
            // Manual walking or running steps are the rate times the converted amount, truncated:
            // 100 steps per minute times 30 gives 3000.
            totalSteps += when (it.activityTypeId) {
                ManualActivityType.walking.ordinal, ManualActivityType.running.ordinal -> {
                    ((it.averageStepsPerMinute *  it.convertedManualActivity).toInt())
                }
                else -> 0
            }
        }
        // Health Connect days use the stored calories and distance; other days compute calories
        // from the activity data.
        val connected = dailyActivity.activity_source == "health_connect"
        val dailyCalories = if (connected) dailyActivity.calories else ActivityUtils.calculateDailyCalories(dailyActivity.activity, true)
        // Day steps plus the steps from invalid segments, before the overlap is removed.
        totalSteps += dailyActivity.steps + notValidSteps

        val units = UserEvvolor.getInstance().unitsForUser
        // Time recorded both automatically and manually would be counted twice, so its calories
        // and steps are subtracted.
        val combinedRange = calculateOverlaps()
        val caloriesBurned = dailyCalories - combinedRange.first
        totalSteps -= combinedRange.second.toInt()

        val dailyDistance =
            if (connected) dailyActivity.distance.toFloat() / 1000.0f else totalSteps / 1.31f / 1000.0f
        var distance = Utils.round(dailyDistance, 1)
        // Any units value other than 1 converts to miles: 5.0 times 0.621371 rounds to 3.1.
        if (units != 1) {
            distance = Utils.round(dailyDistance * (0.621371).toFloat(), 1)
        }
        // Subtracting the overlap can push values below zero, so each one is clamped at 0.
        return ActivityTotals(totalSteps.coerceAtLeast(0), caloriesBurned.toDouble().coerceAtLeast(0.0), distance.toDouble().coerceAtLeast(0.0))
    }

    // Calories and steps of the time ranges where automatic and manual activities intersect
    private fun calculateOverlaps(): Pair<Double, Long> {
        val automaticAct = automaticActivity.value?.flatten()?.map {
            UserAutomaticActivity(it)
        }
        val manualAct = manualActivity.value?.map {
            UserManualActivity(it)
        }
        var intersectedCalories = 0.0
        var intersectedSteps = 0.0
        // Every automatic segment is compared with every manual entry, and manual entries of any
        // type count.
        automaticAct?.forEach { autoActivity ->
            manualAct?.forEach { manActivity ->
                val activityType = if (autoActivity.activityType == ManualActivityType.walking) {
                    ActivityType.WALK
                } else {
                    ActivityType.RUN
                }
                // Duration is in seconds, so 600 steps over 300 seconds gives 120 steps per
                // minute.
                val speedPerMinute =
                    (autoActivity.item as DayActivityEntity.SessionEntity.SegmentEntity).steps / ((autoActivity.item as DayActivityEntity.SessionEntity.SegmentEntity).duration / 60f)
                val overlapStart = autoActivity.start.time.coerceAtLeast(manActivity.start.time)
                val overlapEnd = autoActivity.end.time.coerceAtMost(manActivity.end.time)
                // The overlap is the later start to the earlier end. toMinutes truncates, so 90
                // seconds counts as 1 minute and an overlap under a minute adds nothing.
                if (overlapStart <= overlapEnd) {
                    intersectedCalories += ActivityUtils.getCalories(activityType, TimeUnit.MILLISECONDS.toMinutes(overlapEnd - overlapStart).toFloat())
                    intersectedSteps += (speedPerMinute * TimeUnit.MILLISECONDS.toMinutes(overlapEnd - overlapStart))
                }
            }
        }
        return Pair(intersectedCalories, intersectedSteps.toLong())
    }

    private fun round(value: Double, places: Int): Double {
        // Going through toString keeps the decimal text of the double. ROUND_UP rounds away from
        // zero, so 2.21 becomes 2.3.
        return BigDecimal(value.toString()).setScale(places, BigDecimal.ROUND_UP).toDouble()
    }
    // endregion
}
