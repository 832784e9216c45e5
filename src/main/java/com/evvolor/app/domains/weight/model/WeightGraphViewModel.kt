/*
 * Builds the weight chart's point lists as a chain of LiveData transforms over the weight history
 * database, in two modes picked by isWeightHistoryGraph. In the period mode, setDate writes
 * dateQuery and periodButton picks the span; startEnd turns both into a date pair, allWeights
 * queries that range and getData buckets it into columns. In the six-week mode, each emission of
 * the last stored weight restarts a window computed from today and the registration date, and
 * entries are grouped by week. graphDisplayData emits the chosen list; getFromInitial,
 * getFromPrevious, setInitialIndex and getWeeklyAverage read its current value, so they see
 * nothing until it has emitted.
 */
package com.evvolor.app.domains.weight.model

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.activity.model.GraphProgress
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.app.util.DateUtils
import com.evvolor.app.view.LineGraphView
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.getCalendar
import com.evvolor.logger.Logger
import com.evvolor.weightlib.convertWeightToSelectedMetric
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.model.MeasureWeight
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

@StabilityInferred(parameters = 0)
class WeightGraphViewModel : ViewModel() {
    /**
     * The ordinal plus one is sent in the analytics report each time startEnd recomputes, so
     * reordering the constants changes the reported index.
     */
    enum class PeriodButton {
        Week,
        Month,
        ThreeMonths,
        SixMonths,
        Year
    }

    private val TAG = "WeightGraphViewModel"
    /**
     * Reset to null each time startEnd recomputes; setInitialIndex fills it with the index of the
     * newest real point, -1 when every point is a placeholder, or null when no list has been
     * emitted.
     */
    val selectedIndex = MutableLiveData<Int?>()
    private val weightDb = WeightDatabase.getInstance().weightHistory()
    /**
     * Only used as a trigger: _date ignores the weight it emits.
     */
    private val lastWeight = weightDb.getLast()

    val isWeightHistoryGraph = MutableLiveData<Boolean>()

    /**
     * Emits the current date as a server string each time lastWeight emits, so the six-week window
     * is recomputed from today whenever the last weight changes.
     */
    private val _date: LiveData<String> = lastWeight.map {
        Utils.convertDateToServerString(Date(), true)
    }

    /**
     * Written only by setDate with Utils.dateFormatterServer; startEnd and
     * weightHistoryGraphDisplayData parse it back with convertServerStringToDate(..., false).
     */
    private val dateQuery = MutableLiveData<String>()

    /**
     * One week in milliseconds (7 × 24 × 3600 × 1000), used by _weeksDiff to turn a time
     * difference into weeks.
     */
    private val WEEK_LENGTH = 604800000
    /**
     * Weeks the six-week view reaches back from its end week; with the end week itself that gives
     * seven points.
     */
    private val WEEKS_BACK = 6

    val periodButton = MutableLiveData<PeriodButton>()

    /**
     * Defaults to the weekly span; true makes graphDisplayData emit the period chart rather than
     * the six-week list.
     */
    init {
        periodButton.value = PeriodButton.Week
        isWeightHistoryGraph.value = true
    }

    /**
     * Emits (query date, other bound) for the period chart: for Week the other bound is the end of
     * the query date's week, for longer spans a point before the query date. Each emission also
     * reports the period to analytics and clears the selected point. The pair may be in either
     * order, because getDateForQuery sorts it before querying.
     */
    val startEnd =
        dateQuery.combineWith(periodButton) { startDate, selectedTab ->
            Segment.reportButton(
                    "chart period index: ${(selectedTab?.ordinal ?: 0) + 1}"
            )
            selectedIndex.value = null

            val endOfQueryDate = Utils.convertServerStringToDate(startDate, false)
            val endOfQueryCalendar = endOfQueryDate.getCalendar()

            // Month goes back a fixed 31 days whatever the month length; the longer spans add a
            // few days beyond whole months.
            val newDate = when (selectedTab) {
                PeriodButton.Week -> {
                    DateUtils.getEndOfWeekDate(endOfQueryCalendar.time)
                }

                PeriodButton.Month -> {
                    endOfQueryCalendar.add(Calendar.DAY_OF_YEAR, -31)
                    endOfQueryCalendar.time
                }

                PeriodButton.ThreeMonths -> {
                    endOfQueryCalendar.add(Calendar.MONTH, -3)
                    endOfQueryCalendar.add(Calendar.DAY_OF_YEAR, -2)
                    endOfQueryCalendar.time
                }

                PeriodButton.SixMonths -> {
                    endOfQueryCalendar.add(Calendar.MONTH, -6)
                    endOfQueryCalendar.add(Calendar.DAY_OF_YEAR, -5)
                    endOfQueryCalendar.time
                }

                PeriodButton.Year -> {
                    endOfQueryCalendar.add(Calendar.YEAR, -1)
                    endOfQueryCalendar.add(Calendar.DAY_OF_YEAR, -5)
                    endOfQueryCalendar.time
                }

                else -> {
                    // Reached only while no period is selected; the current time becomes the other
                    // bound.
                    Date()
                }
            }

            Pair(
                startDate,
                Utils.dateFormatterServer.format(newDate)
            ).also {
                Logger.d(TAG, "Selected period: $selectedTab, dates range: ${it.first} - ${it.second}")
            }
        }


    /**
     * Whole weeks from registration to today, rounded to nearest: 10 days gives 1.43, rounded to
     * 1, and 11 days gives 1.57, rounded to 2.
     */
    private val _weeksDiff = _date.map {
        val lastWeightDate = Utils.convertServerStringToDate(it, true)
        val startDate =
            Utils.convertServerStringToDate(UserEvvolor.getInstance().dateRegisDate, true)
        val diff: Long = lastWeightDate.time - startDate.time

        val diffInWeeks: Int = (diff.toFloat() / WEEK_LENGTH).roundToInt()
        diffInWeeks
    }

    /**
     * Ends the window today once registration is at least WEEKS_BACK weeks ago; otherwise the end
     * is pushed forward so the six-week window starts near registration. At 2 weeks since
     * registration the end moves 4 weeks past today, and the start lands 2 weeks before today.
     */
    private val _tillGraphDate = _weeksDiff.map {
        if (it >= WEEKS_BACK) {
            _date.value
        } else {
            // _date.value is set here, since this map runs only after _date has emitted.
            val date = Utils.convertServerStringToDate(_date.value, true)
            val calendar = date.getCalendar()
            calendar.add(Calendar
                    .WEEK_OF_YEAR, WEEKS_BACK - it)
            Utils.convertDateToServerString(calendar.time, true)
        }
    }

    /**
     * Start of the week lying WEEKS_BACK weeks before the end date, so the queried range begins on
     * a week boundary.
     */
    private val _fromGraphDate = _tillGraphDate.map {
        val date = Utils.convertServerStringToDate(it, true)
        val calendar = date.getCalendar()
        calendar.add(Calendar
                .WEEK_OF_YEAR, -WEEKS_BACK)
        val fDate = Utils.convertDateToServerString(
                DateUtils.getStartOfWeekDate(calendar.time),
                true
        )
        fDate
    }

    val startEndDate = _fromGraphDate.combineWith(_tillGraphDate) { start, end ->
        Pair(
                start,
                end
        )
    }

    /**
     * Queries the six-week range and groups the entries by getWeekKey; emits null while either
     * bound is missing.
     */
    private val graphWeeksAllData = startEndDate.switchMap {
        val startDate = it.first
        val endDate = it.second

        if (startDate != null && endDate != null) {
            WeightDatabase.getInstance().weightHistory().getWeightRange(
                    startDate,
                    endDate
            ).map { weightHistoryList ->
                val map = mutableMapOf<Int, MutableList<MeasureWeight>>()
                weightHistoryList.forEach {
                    val date = Utils.convertServerStringToDate(
                            it.measureDate,
                            true
                    )
                    // Grouping key combines the year and the day of the week's start, so weeks
                    // from different years stay apart.
                    val weekNumber = getWeekKey(date)
                    // A week's list is created just before its first entry is added, so every list
                    // in the map has at least one entry.
                    if (!map.containsKey(weekNumber)) {
                        map[weekNumber] = mutableListOf()
                    }
                    map[weekNumber]?.add(it)
                }
                map
            }
        } else MutableLiveData(null)
    }

    /**
     * Each new startEnd pair restarts the database query over the range sorted and widened by
     * getDateForQuery.
     */
    private val allWeights = startEnd.switchMap {
        val (oldestDate, newestDate) = getDateForQuery(it.first, it.second)
        WeightDatabase
            .getInstance()
            .weightHistory()
            .getWeightRange(oldestDate, newestDate)
            .map { it }
    }

    /**
     * Reads dateQuery and periodButton as they are when the query result arrives, not the values
     * that started the query. Week gives seven daily columns walking forward from the query date.
     * The other spans give weekly, monthly or two-monthly columns walking backward, each ending
     * just before the previous column starts.
     */
    private val weightHistoryGraphDisplayData = allWeights.map {
        val startDate = dateQuery.value
        val period = periodButton.value
        val oldestDate = Utils.convertServerStringToDate(startDate, false)
        when (startDate) {
            null -> null
            else -> {
                when (period) {
                    PeriodButton.Week -> {
                        getData(oldestDate, period, it, DateUtils.DateComponent.Day, 7)
                    }

                    PeriodButton.Month -> {
                        getData(oldestDate, period, it, DateUtils.DateComponent.Week, 4, true)
                    }

                    PeriodButton.ThreeMonths -> {
                        getData(oldestDate, period, it, DateUtils.DateComponent.Month, 3, true)
                    }

                    PeriodButton.SixMonths -> {
                        getData(oldestDate, period, it, DateUtils.DateComponent.Month, 6, true)
                    }

                    PeriodButton.Year -> {
                        getData(oldestDate, period, it, DateUtils.DateComponent.TwoMonth, 6, true)
                    }

                    else -> null
                }
            }
        }
    }


    /**
     * Produces seven points, one per week from WEEKS_BACK weeks before the end date through the
     * end week, oldest first.
     */
    private val sixWeeksDisplayData = graphWeeksAllData.combineWith(_tillGraphDate) { map, date ->
        if (map != null) {
            val sortedMap = map.toSortedMap(compareBy { it })
            when (sortedMap) {
                null -> return@combineWith null
                else -> {
                    val today = Utils.convertServerStringToDate(
                            date,
                            true
                    )
                    val to = 0
                    val from = -WEEKS_BACK

                    return@combineWith (from..to).map { offset ->
                        val weekCal = today.getCalendar()
                        weekCal.add(Calendar.WEEK_OF_YEAR, offset)
                        // Uses the same key function as the grouping, so each offset week finds
                        // the entries stored under it.
                        val weekKey = getWeekKey(weekCal.time)
                        val data = map[weekKey]
                        if (map.containsKey(weekKey) && data != null) {
                            // The latest entry is the one with the largest measureDate string; the
                            // !! holds because every list in the map has at least one entry.
                            val maxDate = data.maxByOrNull { it.measureDate }!!
                            val key = Utils.convertDateToDayMonth(
                                    Utils.convertServerStringToDate(
                                            maxDate.measureDate,
                                            true
                                    )
                            )
                            val value = convertWeightToSelectedMetric(maxDate.weight)
                            val dateOld = Utils.convertServerStringToDate(
                                    maxDate.measureDate,
                                    true
                            ).time
                            GraphProgress(
                                    value,
                                    key,
                                    dateOld
                            )
                        } else {
                            // A week with no data gets a -1f placeholder. Its label and date are
                            // the start of that week.
                            val date = weekCal.time
                            val startDate = DateUtils.getStartOfWeekDate(date)
                            val key = Utils.convertDateToDayMonth(startDate)
                            val dateOld = startDate.time
                            GraphProgress(-1f, key, dateOld)
                        }
                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * The combiner treats index 0 as the flag and returns index 1, the period list, when it is
     * true, else index 2, the six-week list.
     */
    private val graphDisplayDataCombined =
            CombinedLiveData<List<GraphProgress>?>(
                    *arrayOf(
                            isWeightHistoryGraph,
                            weightHistoryGraphDisplayData,
                            sixWeeksDisplayData
                    )
            ) {
                it.let {
                    val isWeightHistoryGraph = it[0] as Boolean
                    return@CombinedLiveData it[if (isWeightHistoryGraph) 1 else 2] as List<GraphProgress>?
                }
            }

    /**
     * Identity map that exposes the combined value as read-only LiveData.
     */
    val graphDisplayData = graphDisplayDataCombined.map {
        it
    }

    /**
     * Returns the converted initial weight and the percent change of the point at index from it:
     * initial 80 and point 76 give (76 − 80) × 100 / 80 = −5. The percent is null when index is
     * negative, no list has been emitted, the initial weight is not positive, or the point matches
     * the initial weight's value and registration time.
     */
    fun getFromInitial(index: Int): Pair<Float, Float?> {
        val initialWeight = convertWeightToSelectedMetric(UserEvvolor.getInstance().initialWeight)
        return graphDisplayData.value.let {
            val dailyProgressNullable: Float? = if (index >= 0 && it != null) {
                it[index].dailyProgress
            } else {
                null
            }

            var pair: Pair<Float, Float?>? = null

            dailyProgressNullable?.let { dailyProgress ->
                if (initialWeight > 0) {
                    val checkIfIsInitialWeight =
                            checkIfIsInitialWeight(graphDisplayData.value!![index]!!)
                    if (!checkIfIsInitialWeight) {
                        pair = Pair(
                            initialWeight,
                            ((dailyProgress - initialWeight) * 100) / initialWeight
                        )
                    }
                }
            }
            pair ?: Pair(initialWeight, null)
        }
    }

    /**
     * True only when both the converted value equals the initial weight and the point's time
     * equals the parsed registration date's time.
     */
    private fun checkIfIsInitialWeight(value: GraphProgress) =
            (value.dailyProgress == convertWeightToSelectedMetric(
                            UserEvvolor
                            .getInstance()
                            .initialWeight
                    )
                    && value.date == Utils.convertServerStringToDate(
                            UserEvvolor
                            .getInstance()
                            .dateRegisDate
                    )
                    .time)

    /**
     * Walks the list from the end and picks the last point whose value is not the -1f placeholder.
     * Because forEach is inline, return@let leaves the let block with that index, and -1 is
     * returned when none qualifies.
     */
    fun setInitialIndex() {
        val initialIndex = graphDisplayData.value?.let { displayList ->
            displayList.withIndex().reversed().forEach { progress ->
                if (progress.value.dailyProgress >= 0.0) {
                    return@let progress.index
                }
            }

            return@let -1
        }
        selectedIndex.value = initialIndex
    }

    /**
     * Percent change from the nearest earlier point that is not a -1f placeholder: previous 80 and
     * current 78 give −2.5. Null for index 0 or below, when no list is emitted, or when no earlier
     * point has a value.
     */
    fun getFromPrevious(index: Int): Float? {
        if (index > 0) {
            graphDisplayData.value?.get(index)?.dailyProgress?.let { currentValue ->
                graphDisplayData.value?.let { displayList ->
                    val item = displayList.withIndex().toList().findLast { (listIndex, progress) ->
                        listIndex < index && progress.dailyProgress >= 0.0
                    }

                    item?.let { (_, value) ->
                        return ((currentValue - value.dailyProgress)
                                .times(100) / value.dailyProgress)
                    }
                }
            }
        }
        return null
    }

    /**
     * Starts the period chart: the new dateQuery value makes startEnd recompute and the range be
     * queried again.
     */
    fun setDate(selectedDate: Date) {
        val dateString = Utils.dateFormatterServer.format(selectedDate)
        dateQuery.value = dateString
    }

    /**
     * Sums only positive values but divides by every point that is not the -1f placeholder, so
     * [80, −1, 78] gives 158 / 2 = 79. Returns 0 when there is no list or every point is a
     * placeholder. Formatting to at most one decimal with US symbols keeps a dot separator, so
     * toFloat parses it in any locale.
     */
    fun getWeeklyAverage(): Float {
        val displayList = graphDisplayData.value ?: return 0f
        var total = 0.0
        displayList.forEach { item ->
            val dailyProgress =
                    item?.dailyProgress ?: return@forEach
            if (dailyProgress > 0f) {
                total += dailyProgress
            }
        }

        val listValid = displayList.filter {
            it?.dailyProgress != -1f
        }

        return if (listValid.isNotEmpty()) {
            DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(total / listValid.size).toFloat()
        } else {
            0f
        }
    }

    /**
     * Builds monthColumnsCount columns starting from oldestDate, each holding the latest entry
     * within its range. One calendar is shared across columns and advanced in place, partly inside
     * getDatesRange. Spans other than Week are built newest first, so the list is reversed to read
     * oldest first.
     */
    private fun getData(
        oldestDate: Date,
        period: PeriodButton,
        dailyProgressData: List<MeasureWeight>,
        dateUnit: DateUtils.DateComponent,
        monthColumnsCount: Int,
        shouldSubtractDay: Boolean = false
    ): List<GraphProgress> {
        val calendar = Calendar.getInstance().apply {
            time = oldestDate
        }

        val graphDataList = (1..monthColumnsCount).map {
            val daysRange = getDatesRange(calendar, dateUnit)

            Logger.d(
                    TAG,
                    "Column #" + it + " dates range: start: " + AppUtils.toServerString(daysRange.start) + ", end: " + AppUtils.toServerString(
                            daysRange.end
                    )
            )

            val dailyProgressForDays =
                    dailyProgressData.filter {
                        val progressDate = Utils.convertServerStringToDate(
                                it.measureDate,
                                true
                        )
                        DateUtils.isBetweenRange(progressDate, daysRange.start, daysRange.end)
                    }

            val maxDateWeight =
                    dailyProgressForDays.maxByOrNull { it.measureDate }

            val result = getGraphProgress(
                    maxDateWeight,
                    period,
                    daysRange,
                    it
            )

            // Without day subtraction the next column starts at this range's end
            if (!shouldSubtractDay) {
                calendar.time = daysRange.end
            } else {
                // getDatesRange has already moved the calendar to this range's start; stepping
                // back one day makes the next range end 1 ms before it.
                calendar.add(Calendar.DAY_OF_YEAR, -1)
            }

            result
        }

        return if (period != PeriodButton.Week) {
            graphDataList.reversed()
        } else {
            graphDataList
        }
    }

    /**
     * The label is DateUtils.replaceDayWithKey of the column number for Week, and the day-month of
     * the range end otherwise. An empty column gets -1f and the range start as its time.
     */
    private fun getGraphProgress(
        it: MeasureWeight?,
        period: PeriodButton,
        daysRange: LineGraphView.Companion.GraphDateRange,
        currentDateCalendarDay: Int
    ): GraphProgress {
        val xLabel = when (period) {
            PeriodButton.Week -> {
                DateUtils.replaceDayWithKey(
                        currentDateCalendarDay
                )
            }

            else -> {
                Utils.convertDateToDayMonth(daysRange.end)
            }
        }

        return GraphProgress(
            it?.let { convertWeightToSelectedMetric(it.weight) } ?: -1f,
                xLabel,
                (it?.let { measureWeight ->
                    Utils.convertServerStringToDate(measureWeight.measureDate, true)
                } ?: daysRange.start).time
        )
    }

    /**
     * Moves the date to the first day of its week by the calendar's firstDayOfWeek and encodes
     * year × 1000 + day of year. Day of year never exceeds 366, so keys of different years never
     * collide: a week starting on day 45 of year Y gives Y × 1000 + 45.
     */
    private fun getWeekKey(date: Date): Int {
        val calendar = date.getCalendar()
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Orders the two bounds oldest first and adds one day to the newer one, so the query reaches
     * one day past it.
     */
    private fun getDateForQuery(start: String?, end: String?): Pair<String, String> {
        val queryOldest = Utils.convertServerStringToDate(start)
        val queryOldestCalendar = queryOldest.getCalendar()
        val queryNewest = Utils.convertServerStringToDate(end)
        val queryNewestCalendar = queryNewest.getCalendar()

        if (queryNewestCalendar.before(queryOldestCalendar)) {
            val dateTemp = Calendar.getInstance()
            dateTemp.time = queryOldestCalendar.time
            queryOldestCalendar.time = queryNewestCalendar.time
            queryNewestCalendar.time = dateTemp.time
        }

        queryNewestCalendar.add(Calendar.DAY_OF_YEAR, 1)

        return Pair(
            Utils.convertDateToServerString(queryOldestCalendar.time),
            Utils.convertDateToServerString(queryNewestCalendar.time)
        )
    }

    /**
     * Returns one column's range and, for every unit but Day, also moves the caller's calendar to
     * that range's start, which getData relies on. For Day the range runs from the calendar to one
     * day later. Otherwise it starts one unit earlier (7 days, 1 or 2 months) and ends 1 ms before
     * the next day, so a Week column anchored at day q spans q−7 to just before q+1.
     */
    private fun getDatesRange(
        calendar: Calendar,
        dateUnit: DateUtils.DateComponent
    ): LineGraphView.Companion.GraphDateRange {
        val startDate = Calendar.getInstance().apply {
            time = calendar.time
            when (dateUnit) {
                DateUtils.DateComponent.Day -> {
                    add(Calendar.DAY_OF_YEAR, 1)
                }

                DateUtils.DateComponent.Week -> {
                    add(Calendar.DAY_OF_YEAR, -7)
                }

                DateUtils.DateComponent.Month -> {
                    add(Calendar.MONTH, -1)
                }

                DateUtils.DateComponent.TwoMonth -> {
                    add(Calendar.MONTH, -2)
                }

                else -> {
                }
            }
        }

        if (dateUnit != DateUtils.DateComponent.Day) {
            // After these two steps the calendar holds the range end; the swap then puts the start
            // into calendar and the end into startDate, which is why the returned arguments look
            // inverted.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            calendar.add(Calendar.MILLISECOND, -1)
            val dateTemp = Calendar.getInstance()
            dateTemp.time = calendar.time
            calendar.time = startDate.time
            startDate.time = dateTemp.time
        }

        return LineGraphView.Companion.GraphDateRange(
                calendar.time,
                startDate.time
        )
    }

}
