/*
 * Loads one day's glucose measurements, meals and activities and turns them into graph points and
 * grouped list items, plus multi-day glucose averages for a chosen period. Everything keyed to a
 * single day flows from dateQuery: it feeds the day's measurements, the seven-day list, the
 * combined day graph, the morning/afternoon/evening measurement groups and the daily-goal flag. A
 * second date stream, dateQueryXDaysGraph, feeds the averages graph. That stream reads
 * periodButtons, so the period has to be stored before the date is pushed. setDatesForXDaysGraph
 * keeps that order.
 */
package com.evvolor.app.domains.bgm.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData

import com.evvolor.activityrecognition.entities.IUserActivityItem
import com.evvolor.app.domains.activity.ActivityDayViewModel
import com.evvolor.app.domains.activity.adapter.ExpandableActivity
import com.evvolor.app.domains.bgm.adapter.MeasurementsAdapter
import com.evvolor.app.domains.bgm.model.BgmGraphViewModel
import com.evvolor.app.domains.bgm.model.MeasurementsUiData
import com.evvolor.app.graph.models.GraphPositionAndUiData
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.bgm.BgmFeatures
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.bgm.models.BgmGraphAverage
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.mealslibrary.models.Meal
import kotlinx.coroutines.flow.first

import java.util.Calendar
import java.util.Date

/**
 * View model that holds and loads bgms, meals and activities for a day.
 *
 * It expects a date parameter which could be set using the setter.
 * Whenever this field changes, it will trigger loading from the existing database.
 */
class BgmDayViewModel : ViewModel() {

    private val TAG = "BgmDomainViewModel"
    /**
     * Child view models supply the day's activities and meals; setDates forwards the date to both
     * of them so their streams stay on the same day as dateQuery.
     */
    private val activityDayViewModel = ActivityDayViewModel()
    private val mealsDayViewModel = MealsDayViewModel()
    internal val bgmDatabase = BgmDatabase.getInstance().bgmMeasurements()

    /**
     * Holds the selected day as a server-format string; every day-based stream below is recomputed
     * when it changes.
     */
    private val dateQuery = MutableLiveData<String>()
    /**
     * Kept apart from dateQuery so that changing the averages period reloads only the averages and
     * not the day data.
     */
    private val dateQueryXDaysGraph = MutableLiveData<String>()

    /**
     * Assigned only in setDatesForXDaysGraph, just before dateQueryXDaysGraph is set, so the
     * switchMap below never reads it uninitialised.
     */
    private lateinit var periodButtons: BgmGraphViewModel.PeriodButtons

    /**
     * Returning null for Day gives the switchMap no source, so graphXDaysData keeps whatever it
     * last held.
     */
    private val bgmAveragesForDate = Transformations.switchMap(dateQueryXDaysGraph) { applyDate ->
        when (periodButtons) {
            // No averages are requested for a single day
            BgmGraphViewModel.PeriodButtons.Day -> null
            // Each longer period parses the selected day and passes a fixed day offset (-30, -90,
            // -180 or -360) to DateUtils.getBackDate to get the start of the range. The averages
            // are then requested from that start through the selected day.
            BgmGraphViewModel.PeriodButtons.Month -> {
                val backDate = Utils.dateFormatterServer.parse(applyDate)
                val fromDate = Utils.convertDateToServerString(DateUtils.getBackDate(backDate, -30))
                return@switchMap BgmFeatures.requestBgmAverages(fromDate, applyDate)
            }
            BgmGraphViewModel.PeriodButtons.ThreeMonths -> {
                val backDate = Utils.dateFormatterServer.parse(applyDate)
                val fromDate = Utils.convertDateToServerString(DateUtils.getBackDate(backDate, -90))
                return@switchMap BgmFeatures.requestBgmAverages(fromDate, applyDate)
            }
            BgmGraphViewModel.PeriodButtons.SixMoths -> {
                val backDate = Utils.dateFormatterServer.parse(applyDate)
                val fromDate = Utils.convertDateToServerString(DateUtils.getBackDate(backDate, -180))
                return@switchMap BgmFeatures.requestBgmAverages(fromDate, applyDate)
            }
            BgmGraphViewModel.PeriodButtons.Year -> {
                val backDate = Utils.dateFormatterServer.parse(applyDate)
                val fromDate = Utils.convertDateToServerString(DateUtils.getBackDate(backDate, -360))
                return@switchMap BgmFeatures.requestBgmAverages(fromDate, applyDate)
            }
        }
    }


    /**
     * Re-queries the database for the selected day each time dateQuery changes.
     */
    val todayBGMs = Transformations.switchMap(dateQuery) { applyDate ->
        bgmDatabase.getBgmMeasurementsForDate(applyDate)
    }

    // Returns 7 days of bgms, starting from the given date
    val weekBGMsByDay = Transformations.switchMap(dateQuery) { applyDate ->
        liveData {
            // Nullable entries keep the slot order when a day's query yields null, so index i
            // always means applyDate plus i days.
            val weekBgms = mutableListOf<List<BgmMeasurement>?>()

            val calendar = Calendar.getInstance()
            calendar.time = Utils.convertServerStringToDate(applyDate)

            for (i in 1..7) {
                val dayOfWeek = Utils.convertDateToServerString(calendar.time)
                // Each slot stores the day's first query result. The list always has seven
                // entries, one per day from applyDate on.
                weekBgms.add(bgmDatabase.getBgmMeasurementsForDate(dayOfWeek).asFlow().first())

                // Increase the day by one, so that it queries the next day's bgms
                calendar.add(Calendar.DAY_OF_WEEK, 1)
            }

            // Emitted once, after all seven queries have completed; first() suspends until each
            // day's query produces a value.
            emit(weekBgms.toList())
        }
    }

    /**
     * Turns average rows into graph points; a value that is not a List is passed through
     * unchanged.
     */
    val graphXDaysData = Transformations.map(bgmAveragesForDate) {
        // The result is sorted by the formatted time so points run left to right through the day.
        if (it is List<*>) {
            val points = it.filterIsInstance<BgmGraphAverage>().sortedBy {
                 Utils.formatTime(it.time)
            }

            val periodPoints = points.mapNotNull {
                // Splits the "HH:mm"-style time on ':'; a missing part becomes 0, but a
                // non-numeric part makes toInt throw.
                val (hour, minute) = Pair(it.time.split(":").getOrNull(0)?.toInt() ?: 0, it.time.split(":").getOrNull(1)?.toInt() ?: 0)

                // Drops points whose hour cannot lie on a 0–23 axis.
                if (hour >= 24) return@mapNotNull null

                // For users who do not use mg/dL the plotted value is rescaled by CONVERSION and
                // 20; the label below is still built from the raw average.
                val glucose = BgmHelpers.run {
                    if (!isMGDLUser())
                        (it.glucoseMeasurement / CONVERSION * 20)
                    else
                        it.glucoseMeasurement
                }

                // Averages have no end time, so the end hour and minute are 0.
                GraphPositionAndUiData(hour, minute, 0, 0, glucose, BgmHelpers.getBgmWithLabel(it.glucoseMeasurement))
            }

            return@map periodPoints
        }

        it
    }

    /**
     * The user live data is included only so a change to the user (for example the glucose unit)
     * recomputes the graph; its value is not read.
     */
    private val dayGraphSources = arrayOf(
            activityDayViewModel.mixedActivities,
            mealsDayViewModel.todaysMeals,
            todayBGMs,
            UserEvvolor.getUserEvvolorLiveData())


    /**
     * Emits a list of three lists in a fixed order: glucose points, activity points, meal points.
     * Consumers index by that position.
     */
    val dayGraphData = CombinedLiveData(*dayGraphSources) { list ->
        val activities = list[0] as? List<IUserActivityItem> ?: emptyList()
        val todaysMeals = list[1] as? List<Meal> ?: emptyList()
        // The cast to MutableList lets the day's list be sorted in place; sorting compares the
        // measureTime strings.
        val bgmMeasurements = list[2] as? MutableList<BgmMeasurement> ?: mutableListOf()

        if (bgmMeasurements.size > 1) {
            bgmMeasurements.sortBy { it.measureTime }
        }



        // Flat items for each expandable item
        val finalActivities = mutableListOf<IUserActivityItem>().apply {
            // Expandable activities are replaced by their children so that each child gets its own
            // point on the graph.
            activities.forEach { item ->
                if (item is ExpandableActivity) addAll(item.expandedItems)
                else add(item)
            }
        }

        val dayActivities = finalActivities.map {
            val calendar = Calendar.getInstance().apply {
                time = it.start
            }
            val startHour = calendar.get(Calendar.HOUR_OF_DAY)
            val startMin = calendar.get(Calendar.MINUTE)

            calendar.time = it.end
            val endHour = calendar.get(Calendar.HOUR_OF_DAY)
            val endMin = calendar.get(Calendar.MINUTE)

            var string = ""

            // A start and end in the same minute is shown as "<" plus the duration, and a zero
            // duration shows as 1. For example, 10:05–10:05 with duration 0 gives "<1".
            if (startHour == endHour && startMin == endMin)
                string += "<"

            val activityTime = if (it.duration == 0) "1" else it.duration.toString()

            string += activityTime
            // The formatted string fills the placeholder of the dictionary text, and the activity
            // itself is attached for tap handling.
            GraphPositionAndUiData(startHour, startMin, endHour, endMin, 0f, Dictionary.get("Activity_minutes_performed").replacePlaceHolder(string), it)
        }

        // Meals are plotted at the hour and minute of reportedFor, with the meal type as label and
        // no glucose value.
        val dayMeals = todaysMeals.map {
            val calendar = Calendar.getInstance().apply {
                time = Utils.longDateFormatterServer.parse(it.reportedFor)
            }
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)

            GraphPositionAndUiData(hour, min, 0, 0, 0f, it.getMealType().text, it)
        }

        // Each measurement becomes a point at its measured time, converted for non-mg/dL users as
        // in graphXDaysData.
        val dayBgms = bgmMeasurements.map {
            val calendar = Calendar.getInstance().apply {
                time = Utils.longDateFormatterServer.parse(it.measureTime)
            }
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)

            val glucose = BgmHelpers.run {
                if (!isMGDLUser())
                    (it.bgmMeasure.toFloat() / CONVERSION * 20)
                else
                    it.bgmMeasure.toFloat()
            }

            GraphPositionAndUiData(hour, min, 0, 0, glucose, BgmHelpers.getBgmWithLabel(it.bgmMeasure.toFloat()), null)
        }

        return@CombinedLiveData listOf(dayBgms, dayActivities, dayMeals)

    }

    /**
     * dateQuery is a source here, so placeholders are rebuilt for the new day even before the meal
     * and measurement queries return.
     */
    private val measurementSources = arrayOf(
            mealsDayViewModel.todaysMeals,
            todayBGMs,
            UserEvvolor.getUserEvvolorLiveData(),
            dateQuery)

    /**
     * Produces morning, afternoon and evening lists of measurements and meals, each padded with
     * placeholder rows for readings not yet taken.
     */
    val measurementData = CombinedLiveData(*measurementSources) { list ->
        val todaysMeals = list[0] as? List<Meal> ?: emptyList()
        val bgmMeasurements = list[1] as? MutableList<BgmMeasurement> ?: mutableListOf()

        if (bgmMeasurements.size > 1) {
            bgmMeasurements.sortBy { it.measureTime }
        }

        // The selected day is read from the fourth source and is used to time-stamp the
        // placeholder measurements.
        val date = list[3] as String

        val totalMeals = todaysMeals.map {
            val (timeOfTheDay, reportTimeCategory) = setTimeCategory(it.reportedFor)

            MeasurementsUiData(
                    timeRangeCategory = reportTimeCategory,
                    time = timeOfTheDay,
                    bgLevelMGDL = 0f,
                    isManual = false,
                    meal = it)
        }.toMutableList()

        val totalBgms = bgmMeasurements.map {
            val (timeOfTheDay, reportTimeCategory) = setTimeCategory(it.measureTime)

            MeasurementsUiData(
                    timeRangeCategory = reportTimeCategory,
                    time = timeOfTheDay,
                    bgLevelMGDL = it.bgmMeasure.toFloat(),
                    isManual = it.isManual,
                    bgmMeasurement = it)
        }.toMutableList()



        // Total final combined items
        var allMeasurements = (totalBgms + totalMeals).sortedBy { it.time }

        // Items in NOT_IN_TIME_RANGE fall into none of the three lists and are not shown.
        var morningItems = allMeasurements.filter { it.timeRangeCategory == MeasurementsAdapter.TimeRangeCategory.MORNING }.toMutableList()
        var afternoonItems = allMeasurements.filter { it.timeRangeCategory == MeasurementsAdapter.TimeRangeCategory.AFTERNOON }.toMutableList()
        var eveningItems = allMeasurements.filter { it.timeRangeCategory == MeasurementsAdapter.TimeRangeCategory.EVENING }.toMutableList()

        // Set missing data if needed
        for(i in 0..1){

            // The loop runs twice because one call adds at most one placeholder. With an empty
            // list, the first pass inserts pre-meal at index 0 and the second inserts after-meal
            // at index 1.
            setMissingDataIfNeeded(morningItems,
                    MeasurementsAdapter.TimeRangeCategory.MORNING,
                    currentDateString = date)

            setMissingDataIfNeeded(afternoonItems,
                    MeasurementsAdapter.TimeRangeCategory.AFTERNOON,
                    currentDateString = date)

            setMissingDataIfNeeded(eveningItems,
                    MeasurementsAdapter.TimeRangeCategory.EVENING,
                    currentDateString = date)
        }

        // Recomputed here to build the bedtime placeholder's time, in the same way
        // setMissingDataIfNeeded builds its placeholders.
        val currentLocalDate = Utils.convertServerStringToDate(date)
        val currentDate = Utils.convertDateToServerString(currentLocalDate, true)

        // Index 2 is always valid here: after the loop the evening list holds a pre-meal and an
        // after-meal item, so it has at least two entries.
        if (eveningItems.none{ it.bgmMeasurement?.measureType == MeasureType.bedtime.value })
            eveningItems.add(2, MeasurementsUiData(
                    timeRangeCategory = MeasurementsAdapter.TimeRangeCategory.EVENING,
                    isManual = true,
                    bgmMeasurement = BgmMeasurement(measureTime = currentDate, measureType = MeasureType.bedtime.value, isManual = true)))

        return@CombinedLiveData listOf(morningItems, afternoonItems, eveningItems)
    }

    /**
     * Emits true at most once per calendar day. The first emission that meets every condition
     * records today in preferences, and later emissions that day see it and return false.
     */
    val showAchievedTodaysGoal = Transformations.map(todayBGMs) { todayBGMs ->
        val isNeedToReport = BgmFeatures.isNeedToReport()
        val isNeedToReportToday = BgmFeatures.isNeedToReportToday(DateUtils.getTodayIndex())
        val reportingTimesPerDay = BgmFeatures.getMinReadings()
        val pref = Core.getInstance().sharedPreferences

        // An empty default means the goal has never been recorded, so the date check passes.
        val bgmDateAchieve = pref.getString("bgm_goal_date", "")

        // The goal counts only when reporting is enabled for today, the selected day is today, and
        // the day has at least the minimum number of readings.
        if (isNeedToReport &&
                isNeedToReportToday &&
                dateQuery.value == Utils.dateFormatterServer.format(Date()) &&
                bgmDateAchieve != Utils.dateFormat(Date()) &&
                todayBGMs.size >= reportingTimesPerDay) {
            // commit writes synchronously, so a second emission straight after this one already
            // sees today's date.
            return@map true.also {
                pref.edit().putString("bgm_goal_date", Utils.dateFormat(Date())).commit()
            }
        }

        return@map false
    }

    /**
     * Sets the activity, meal and glucose day streams together; activities take the string and
     * meals take the Date.
     */
    fun setDates(date: Date) {
        val dateString = Utils.dateFormatterServer.format(date)
        activityDayViewModel.setDate(dateString)
        mealsDayViewModel.setDate(date)
        setDate(dateString)
    }

    /**
     * The period is stored before the date is pushed, because pushing the date immediately
     * triggers the averages switchMap, which reads periodButtons.
     */
    fun setDatesForXDaysGraph(date: Date, iPeriodButtons: BgmGraphViewModel.PeriodButtons) {
        val dateString = Utils.dateFormatterServer.format(date)
        periodButtons = iPeriodButtons
        setDateForXDaysGraph(dateString)
    }

    /**
     * Sets only the glucose day stream; the activity and meal view models keep their current day.
     */
    fun setDate(date: String) {
        dateQuery.value = date
    }

    private fun setDateForXDaysGraph(date: String) {
        dateQueryXDaysGraph.value = date
    }


    /**
     * Returns the formatted time and the time category of a measurement
     * @param measurementTime: Time of the measurement
     */
    private fun setTimeCategory(measurementTime: String?): Pair<String, MeasurementsAdapter.TimeRangeCategory> {
        // Parses the full server timestamp; a null or malformed string makes the parse fail here.
        val calendar = Calendar.getInstance().apply {
            time = Utils.longDateFormatterServer.parse(measurementTime)
        }
        // Encodes the time as hour plus minutes/100, so 14:30 becomes 14.30 and lands in
        // AFTERNOON, and 11:59 becomes 11.59, the top of MORNING.
        val measureHourAndMinutes =
                calendar.get(Calendar.HOUR_OF_DAY).toFloat() +
                        calendar.get(Calendar.MINUTE).toFloat() / 100
        val timeOfTheDay = Utils.timeFormat(calendar.time)

        // The ranges follow the hour.minute encoding, so the afternoon bucket ends at 17.59 and
        // 18.00 starts evening.
        val measureTimeCategory = when (measureHourAndMinutes) {

            in 0f..11.59f -> MeasurementsAdapter.TimeRangeCategory.MORNING
            in 12f..17.59f -> MeasurementsAdapter.TimeRangeCategory.AFTERNOON
            in 18f..24f -> MeasurementsAdapter.TimeRangeCategory.EVENING

            else -> MeasurementsAdapter.TimeRangeCategory.NOT_IN_TIME_RANGE
        }
        return Pair(timeOfTheDay, measureTimeCategory)

    }

    /**
     * Sets the missing data items even there is no measurement, so that we show missing items to the UI.
     * @param itemsToCheck: Current measurements/meal items list
     * @param category: Category of the items.
     * @param currentDateString: Date used for the placeholder measurements
     */
    private fun setMissingDataIfNeeded(itemsToCheck: MutableList<MeasurementsUiData>,
                                       category: MeasurementsAdapter.TimeRangeCategory,
                                       currentDateString: String) {

        // Placeholders carry the selected day's date, converted with the same helpers as the
        // bedtime placeholder.
        val currentLocalDate = Utils.convertServerStringToDate(currentDateString)
        val currentDate = Utils.convertDateToServerString(currentLocalDate, true)

        // Only the first missing type is added per call: pre-meal goes at the top, and after-meal
        // goes in second place only once a pre-meal item exists.
        if (itemsToCheck.none { it.bgmMeasurement?.measureType == MeasureType.preMeal.value })
            itemsToCheck.run {
                add(0, MeasurementsUiData(timeRangeCategory = category,
                        isManual = true,
                        bgmMeasurement = BgmMeasurement(measureTime = currentDate, measureType = MeasureType.preMeal.value, isManual = true)))
            }
        else if (itemsToCheck.none { it.bgmMeasurement?.measureType == MeasureType.afterMeal.value })
            // Index 1 is valid because this branch runs only when a pre-meal item is already in
            // the list.
            itemsToCheck.run {
                add(1, MeasurementsUiData(timeRangeCategory = category,
                        isManual = true,
                        bgmMeasurement = BgmMeasurement(measureTime = currentDate, measureType = MeasureType.afterMeal.value, isManual = true)))
            }
    }
}
