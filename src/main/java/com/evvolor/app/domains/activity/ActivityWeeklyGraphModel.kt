package com.evvolor.app.domains.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.domains.activity.model.GraphProgress
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.roundUp
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

import java.util.Calendar
import java.util.Date

/**
 * @property TAG used for Logger
 * @property activityWeeks LiveData list of week plans
 * @property sourceData LiveData of a pair of strings representing a date range,
 *                      required as source to fetch date ranges on activity db
 * @property weeklyActivityData daily activity of the current date range, read from the activity db.
 *                              Null when the date range returned no data.
 * @property graphData the parameters of the weekly graph: daily goal, today index, progress per day
 *                     (days without data are filled with empty entries) and the y-axis values.
 *
 */
class ActivityWeeklyGraphModel : ViewModel() {

    private val activityDb = DailyActivityDatabase.getInstance()
    private val weeklyDatesRange = MutableLiveData<Pair<String, String>?>()
    private val activityWeeks: LiveData<List<WeekPlan>>

    val TAG = ActivityWeeklyGraphModel::class.java.simpleName
    val graphData: CombinedLiveData<GraphParams>
    private val sourceData: LiveData<Pair<String, String>?>
    private val weeklyActivityData: LiveData<List<DayActivityEntity>?>

    init {
        // The week-plan range is computed again, like the daily-activity range, whenever
        // setWeekDates moves to a new week.
        activityWeeks = Transformations.switchMap(weeklyDatesRange) {
            activityDb.weekActivityDao()
                .getWeekPlanRange(
                    firstWeek = Utils.convertDateToServerString(DateUtils.getStartOfWeekDate(), false),
                    lastWeek = Utils.convertDateToServerString(DateUtils.getEndOfWeekDate(), false)
                )
        }

        // The Health Connect value is dropped, but each emission re-sends the current dates, so a
        // source change makes switchMap query the database again.
        sourceData = weeklyDatesRange.combineWith(HealthConnectConsts.isUsingHealthConnectLiveData()) { dates, _ -> dates }

        // A null range maps to no source LiveData.
        weeklyActivityData = Transformations.switchMap(sourceData) { dateRange ->
            // Then filter the results based on whether the date pair is null
            dateRange?.let { (first, second) ->
                val dailyActivity = activityDb.dailyActivity().getDaysActivityRangeByDate(first, second)
                // An empty list becomes null so the graph falls back to the dummy list;
                // populateWeeklyGraphData calls first() and last(), which throw on an empty list.
                dailyActivity.map { list ->
                    if (list.isEmpty()) {
                        Logger.e(TAG, "Weekly dates range returned an empty list")
                        return@map null
                    }
                    list
                }
            }
        }

        graphData = CombinedLiveData(weeklyActivityData, activityWeeks) { calendarDateList: List<Any?> ->
            val dailyActivityList = calendarDateList[0] as? List<DayActivityEntity>
            val weekPlanList = calendarDateList[1] as? List<WeekPlan?>
            // Integer division of the plan goal, e.g. 150 gives 30 and 7 gives 1; no plan gives 0.
            val dailyGoal = weekPlanList?.firstOrNull()?.goal?.let { it / 5 } ?: 0
            // Always non-empty from here on, as populateWeeklyGraphData requires.
            val weeklyData = dailyActivityList ?: getDummyDayActivityEntityList()
            val dailyProgress = populateWeeklyGraphData(weeklyData)
            val graphValues = calculateGraphValues(dailyProgress, dailyGoal)
            val todayIndex = DateUtils.getTodayIndex()

            GraphParams(
                dailyGoal = dailyGoal,
                todayIndex = todayIndex,
                dailyProgress = dailyProgress,
                graphValues = graphValues
            )
        }
    }

    /**Creates a list of DayActivityEntity that represents empty days.
     * Used as a workaround for UI calculation that requires always a list of DayActivityEntity models.
     * It will be called when there is no user activity data yet.
     */
    private fun getDummyDayActivityEntityList(): List<DayActivityEntity> {
        Logger.e(TAG, "Creates a dummy day activity entity list")
        // A single zero entry for today; populateWeeklyGraphData pads the days before and after
        // it.
        return mutableListOf<DayActivityEntity>().apply {
            add(DayActivityEntity().apply {
                date = Utils.convertDateToServerString(Date(), false)
                activity = DayActivityEntity.ActivityEntity().apply {
                    active_time = 0f
                }
            })
        }
    }

    /**
     * Sets the date range based on the start and end of the current week.
     * The date range is stored as a pair of strings, where the first string is the
     * start of the week and the second string is the end of the week. The date format
     * used is [Utils.dateFormatterServer].
     * If the new date range is different from the current one, the [weeklyDatesRange]
     * LiveData will emit the new value. Otherwise, no action is taken.
     */
    fun setWeekDates() {
        val startOfWeek = DateUtils.getStartOfWeekDate()
        val endOfWeek = DateUtils.getEndOfWeekDate(startOfWeek)
        val dates = (Utils.dateFormatterServer.format(startOfWeek) to Utils.dateFormatterServer.format(endOfWeek))
        // Pairs compare by value, so calling this again in the same week emits nothing and does
        // not re-query.
        if (weeklyDatesRange.value != dates) {
            weeklyDatesRange.value = dates
        }
    }

    /**
     * This private function takes a list of daily activity progress and builds the progress of every
     * day of the current week, filling the days without data with empty entries
     * */
    private fun populateWeeklyGraphData(dailyActivity: List<DayActivityEntity>): ArrayList<GraphProgress> {

        val weeklyGraphData = ArrayList<GraphProgress>()
        val startOfWeek = DateUtils.getStartOfWeekDate()
        // Entries are taken in list order; days before the first entry, between entries and after
        // the last one are padded.
        val firstDayOfData = Utils.dateFormatterServer.parse(dailyActivity.first().date)

        // add from start of week and compare to first
        setWeeklyEmptyDaysData(weeklyGraphData, startOfWeek, firstDayOfData)

        var nextDay = firstDayOfData
        dailyActivity.forEach { dayActivity ->
            val dayDate = Utils.dateFormatterServer.parse(dayActivity.date)
            // fill the days missing between the previous entry and this one
            setWeeklyEmptyDaysData(weeklyGraphData, nextDay, dayDate)

            // it gets the key to replace it with the string
            val key = replaceDayWithKey(Utils.dateFormatterServer.parse(dayActivity.date).getCalendar())

            val dailyProgress = GraphProgress(
                dailyProgress = dayActivity.active_time,
                weekDay = key,
                date = Utils.dateFormatterServer.parse(dayActivity.date).getCalendar().time.time
            )

            weeklyGraphData.add(dailyProgress)
            nextDay = dayDate.getCalendar().apply { add(Calendar.DAY_OF_YEAR, 1) }.time
        }

        // The day after the last entry, so that entry is not added twice.
        val actualDateDateInFirstWeek = Utils.dateFormatterServer.parse(dailyActivity.last().date).getCalendar().let {
            it.add(Calendar.DAY_OF_YEAR, 1)
            return@let it
        }
        // One day past the week end, because the padding loop's end bound is exclusive; the last
        // day itself is then included.
        val lastDayOfTheWeek = DateUtils.getStartOfWeekDate().let {
            val lastDay = DateUtils.getEndOfWeekDate(it)
            lastDay.getCalendar().let { endCalendar ->
                endCalendar.add(Calendar.DAY_OF_YEAR, 1)
                return@let endCalendar
            }
        }

        // check from first data and compare to end of week
        setWeeklyEmptyDaysData(
            weeklyGraphData,
            actualDateDateInFirstWeek.time,
            lastDayOfTheWeek.time
        )

        return weeklyGraphData
    }

    private fun setWeeklyEmptyDaysData(weeklyGraphData: ArrayList<GraphProgress>, startOfWeek: Date, endOfWeek: Date) {

        val startOfWeekCal = startOfWeek.getCalendar()
        // Exclusive end; nothing is added when start is not before end.
        while (startOfWeekCal.time.before(endOfWeek)) {
            val key = replaceDayWithKey(startOfWeekCal)

            // Empty
            val dailyProgress = GraphProgress(
                dailyProgress = 0f,
                weekDay = key,
                date = startOfWeekCal.time.time
            )

            weeklyGraphData.add(dailyProgress)
            // DAY_OF_YEAR arithmetic rolls over month and year ends.
            startOfWeekCal.add(Calendar.DAY_OF_YEAR, 1)
        }
    }

    /**
     * Data class that contains all the data needed to draw the weekly graph.
     *
     * @property dailyGoal the daily goal of activity
     * @property todayIndex the index of today in the list of days
     * @property dailyProgress a list of GraphProgress for each day in the list
     * @property graphValues a list of values for the y-axis of the graph
     */  data class GraphParams(
        val dailyGoal: Int,
        val todayIndex: Int,
        val dailyProgress: List<GraphProgress>,
        val graphValues: List<Int>
    )

    companion object {

        /**
         * Calculates the values for the y-axis of the graph.
         *
         * @param weeklyGraphData a list of GraphProgress for each day in the list
         * @param dailyGoal the daily goal of activity
         * @param minGoal the value the maximum of the y-axis is rounded up with
         * @return a list of integers representing the values for the y-axis of the graph
         */
        fun calculateGraphValues(
            weeklyGraphData: List<GraphProgress>,
            dailyGoal: Int,
            minGoal: Int = 40
        ): List<Int> {
            // Null for an empty list, in which case the goal alone sets the maximum.
            val maxDailyProgress = weeklyGraphData.maxByOrNull { it.dailyProgress }
            val maxGoal = maxDailyProgress?.dailyProgress?.coerceAtLeast(dailyGoal.toFloat()) ?: dailyGoal.toFloat()

            // The progress value is truncated to Int only when it beats the goal.
            val roundedMaxGoal = roundUp(
                (if (maxGoal > dailyGoal) maxGoal.toInt() else dailyGoal),
                minGoal
            )

            // Five ticks from 0 to the maximum with integer division, e.g. a maximum of 50 gives
            // 0, 12, 25, 37, 50.
            return (0..4).map { i -> i * roundedMaxGoal / 4 }
        }

        /**
         * Any other DAY_OF_WEEK value yields an empty label.
         */
        fun replaceDayWithKey(calendar: Calendar) = when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> Dictionary.get("Monday_short_name")
            Calendar.TUESDAY -> Dictionary.get("Tuesday_short_name")
            Calendar.WEDNESDAY -> Dictionary.get("Wednesday_short_name")
            Calendar.THURSDAY -> Dictionary.get("Thursday_short_name")
            Calendar.FRIDAY -> Dictionary.get("Friday_short_name")
            Calendar.SATURDAY -> Dictionary.get("Saturday_short_name")
            Calendar.SUNDAY -> Dictionary.get("Sunday_short_name")
            else -> ""
        }
    }
}
