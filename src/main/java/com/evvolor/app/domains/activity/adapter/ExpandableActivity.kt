package com.evvolor.app.domains.activity.adapter

import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.IUserActivityItem

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

class ExpandableActivity(val expandedItems: MutableList<IUserActivityItem>) : IUserActivityItem {

    var isExpanded: Boolean = false

    /**
     * Keeps segments ordered by start and rebuilds the boundary list after each addition.
     */
    fun addItem(item: IUserActivityItem) {
        expandedItems.add(item)
        if (expandedItems.size > 1) {
            expandedItems.sortBy { it.start }
        }

        calculateDurationDates()
    }

    private fun calculateDurationDates() {
        durationDates.clear()

        expandedItems.forEach { automaticItem ->
            durationDates.add(
                DurationDate(
                    automaticItem.start,
                    true
                )
            ) //add start as a whole expanded item has the start date with the start date of the first item and End date of the end item of that activity group
            durationDates.add(DurationDate(automaticItem.end, false))
        }

        if (durationDates.size > 1) {
            durationDates.sortBy { it.date }
        }
    }

    /**
     * Start and end need at least one segment; with none, first() and last() throw.
     */
    override val start: Date get() = durationDates.first().date
    override val end: Date get() = durationDates.last().date
    /**
     * The group's type is the type of its earliest segment.
     */
    override val activityType: ManualActivityType get() = expandedItems.first().activityType

    /**
     * Sweeps the sorted boundaries, counting how many segments are open, so overlaps count once
     * and gaps not at all. For example, 10:00–10:20 and 10:10–10:30 give 30 minutes, while
     * 10:00–10:05 and 10:10–10:15 give 10.
     */
    override val duration: Int get() {
        var counter = 0
        var start: DurationDate? = null
        var totalDuration = 0.0

        durationDates.forEach { dates ->
            if (dates.isStart) {
                counter++
                //save the first occurrence of start, as after this only we have the full duration from the beginning.
                if (counter == 1) {
                    start = dates
                }
            } else {
                counter--
                if (counter == 0 && start != null) {
                    totalDuration += dates.date.time - start!!.date.time
                }
            }
        }

        // Rounds to the nearest minute: 89 s gives 1, 29 s gives 0.
        return (TimeUnit.MILLISECONDS.toSeconds(totalDuration.toLong()) / 60f).roundToInt()
    }

    fun sortItems() {
        if (expandedItems.size > 1) {
            expandedItems.sortBy { it.start }
        }
        calculateDurationDates()
    }

    data class DurationDate(val date: Date, val isStart: Boolean)

    private val durationDates = mutableListOf<DurationDate>()
}
