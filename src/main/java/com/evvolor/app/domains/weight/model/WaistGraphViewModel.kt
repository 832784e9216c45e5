/*
 * Builds a seven-week waist chart from the waist history database and works out percentage changes
 * for a selected point. Each emission of the last stored waist restamps today's date. That date
 * feeds a chain of mapped LiveData: weeks since registration, the chart's end date, its start six
 * weeks earlier, then a database range query grouped by week of year. graphDisplayData turns the
 * result into one GraphProgress per week, oldest first, with -1 for weeks that have no
 * measurement. The public helpers read graphDisplayData's current value, so they give no
 * percentage until it has one.
 */
package com.evvolor.app.domains.weight.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.evvolor.app.domains.activity.model.GraphProgress
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.bottomSheet.cmAndInch.convertCmOrInchToSelectedUnit
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.combineWith
import com.evvolor.core.utils.getCalendar
import com.evvolor.weightlib.db.WaistDatabase
import com.evvolor.weightlib.model.MeasureWaist

import java.util.Calendar
import java.util.Date

import kotlin.math.roundToInt

class WaistGraphViewModel : ViewModel() {

    val selectedIndex = MutableLiveData<Int>()
    private val waistDb = WaistDatabase.getInstance().waistHistory()
    private val lastWaist = waistDb.getLast()
    /**
     * The emitted waist is ignored; each emission only restamps the current date so that the range
     * below is recomputed.
     */
    private val _date =  lastWaist.map {
        Utils.convertDateToServerString(Date(), true)
    }

    private val WEEK_LENGTH = 604800000 //7 * 24 * 60 * 60 * 1000
    private val WEEKS_BACK = 6

    /**
     * Rounds to the nearest whole week, so 3.5 weeks since registration becomes 4.
     */
    private val _weeksDiff = _date.map { client ->
        val clientDate = Utils.convertServerStringToDate(client, true)
        val registrationDate = Utils.convertServerStringToDate(UserEvvolor.getInstance().dateRegisDate, true)
        ((clientDate.time - registrationDate.time) / WEEK_LENGTH.toFloat()).roundToInt()
    }

    private val _tillGraphDate = _weeksDiff.map { weeks ->
        if (weeks >= WEEKS_BACK) {
            _date.value
        } else {
            val testDate = Utils.convertServerStringToDate(_date.value, true)
            val calendar = testDate.getCalendar().apply {
                add(Calendar.WEEK_OF_YEAR, WEEKS_BACK - weeks)
            }
            val pivotDate = DateUtils.getStartOfWeekDate(calendar.time)
            Utils.convertDateToServerString(pivotDate, true)
        }
    }

    /**
     * The start is six weeks before the end, snapped to its week start; in the weeks = 2 example
     * this is the start of the week two weeks before today.
     */
    private val _fromGraphDate = _tillGraphDate.map { to ->
        val testDate = Utils.convertServerStringToDate(to, true)
        val calendar = testDate.getCalendar().apply {
            add(Calendar.WEEK_OF_YEAR, -WEEKS_BACK)
        }
        val pivotDate = DateUtils.getStartOfWeekDate(calendar.time)
        Utils.convertDateToServerString(pivotDate, true)
    }

    val startEndDate = _fromGraphDate.combineWith(_tillGraphDate) { from, to -> Pair(from, to)}

    // Measurements in the date range, grouped by week of year
    private val graphWeeksAllData = startEndDate.switchMap {
        val from = it.first
        val to = it.second
        if (from != null && to != null) {
            val db = WaistDatabase.getInstance()
            db.waistHistory().getWaistRange(from, to).map { waist ->
                val newMap = mutableMapOf<Int, MutableList<MeasureWaist>>()
                waist?.forEach { weight ->
                    val date = Utils.convertServerStringToDate(weight.measureDate, true)
                    val weekOfYear = date.getCalendar().get(Calendar.WEEK_OF_YEAR)
                    newMap.getOrPut(weekOfYear) { mutableListOf() }.add(weight)
                }
                newMap
            }
        } else {
            // Emits null when either bound is missing, which leaves graphDisplayData null as well.
            MutableLiveData(null)
        }
    }

    val graphDisplayData = graphWeeksAllData.combineWith(_tillGraphDate) { waistData, to ->
        waistData?.toSortedMap(compareBy { it })?.run {
            val toDate = Utils.convertServerStringToDate(to, true)
            // back runs from 6 down to 0, so there are seven points, index 0 is the oldest week
            // and index 6 is the end week.
            val orderedWeeks = (WEEKS_BACK downTo 0).map { back ->
                toDate.getCalendar().apply { add(Calendar.WEEK_OF_YEAR, -back) }
            }
            orderedWeeks.map { weekCalendar ->
                val weekOfYear = weekCalendar.get(Calendar.WEEK_OF_YEAR)
                if (waistData.containsKey(weekOfYear) && waistData[weekOfYear] != null) {
                    // Uses the entry with the greatest measureDate string as the value for that
                    // week.
                    val lastItem = waistData[weekOfYear]!!.maxByOrNull { it.measureDate }!!
                    val formated = Utils.convertDateToDayMonth(Utils.convertServerStringToDate(lastItem.measureDate, true))
                    GraphProgress(convertCmOrInchToSelectedUnit(lastItem.circumference), formated, Utils.convertServerStringToDate(lastItem.measureDate, true).time)
                } else {
                    // Weeks without data get -1 and their week-start date; the helpers below skip
                    // these points by testing for a non-negative value.
                    val last = DateUtils.getStartOfWeekDate(weekCalendar.time)
                    GraphProgress(-1f, Utils.convertDateToDayMonth(last), last.time)
                }
            }
        }
    }

    /**
     * Returns the initial waist paired with the point's percentage change from it; for example, an
     * initial 80 and a point of 76 give -5. The percentage is null for a negative position, a
     * missing point, an initial waist of zero or less, or a point that is the initial waist
     * itself.
     */
    fun getFromInitial(position: Int): Pair<Float, Float?> {
        val initial =  convertCmOrInchToSelectedUnit(UserEvvolor.getInstance().initialWaist)
        val value = (if (position >= 0) graphDisplayData.value?.get(position) else null)?.dailyProgress ?: return Pair(initial, null)
        return initial.takeIf { it > 0f }?.let {
            graphDisplayData.value?.get(position)!!.run {
                if (!checkIfIsInitialWaist(this)) {
                    Pair(it, 100 * (value - it) / (it))
                } else {
                    null
                }
            }
        } ?: Pair(initial, null)
    }

    /**
     * Compares the point with the closest earlier point that has data; for example, 80 then 84
     * gives 5. Returns null for position 0, a missing point or no earlier data.
     */
    fun getFromPrevious(position: Int) : Float? {
        if (position <= 0) {
            return null
        }

        graphDisplayData.value?.get(position)?.run {
            val current = this.dailyProgress
            val lastGood = graphDisplayData.value?.filterIndexed() { index, data -> index < position && data.dailyProgress >= 0 }?.lastOrNull()
            if (lastGood != null) {
                val lastGoodDouble = lastGood.dailyProgress
                return 100 * (current - (lastGoodDouble)) / lastGoodDouble
            } else {
                return null
            }
        } ?: return null
    }

    /**
     * True only when the value equals the converted initial waist and the timestamp equals the
     * registration date's time.
     */
    private fun checkIfIsInitialWaist(progress: GraphProgress): Boolean {
        val progressWaist = progress.dailyProgress
        val initialWaist = convertCmOrInchToSelectedUnit(UserEvvolor.getInstance().initialWaist)
        return progressWaist == initialWaist &&
                progress.date == Utils.convertServerStringToDate(UserEvvolor.getInstance().dateRegisDate).time
    }


    /**
     * Selects the newest week with data; the index is -1 when every week is empty and null before
     * graphDisplayData has a value.
     */
    fun setInitialIndex() {
        val index =  graphDisplayData.value?.indexOfLast { it.dailyProgress >= 0 }
        selectedIndex.value = index
    }

}
