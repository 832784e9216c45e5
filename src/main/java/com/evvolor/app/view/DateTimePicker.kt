/*
 * A compound picker that pairs a NumberPicker of caller-supplied dates, labelled "day.month", with
 * a 24-hour TimePicker. initData must run before getValue can return a result, since it stores the
 * date list and sets both pickers. getValue then combines the date at the picker's index with the
 * chosen hour and minute.
 */
package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import android.widget.TimePicker

import androidx.constraintlayout.widget.ConstraintLayout

import com.evvolor.app.R
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.DateUtils.toCalendar
import com.evvolor.core.utils.Utils

import java.util.Calendar
import java.util.Date

class DateTimePicker @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private var datesList: List<Date>? = null
    private var segmentKey: String? = null

    init {
        inflate(context, com.abbott.adc.freestyle.mfs.us.R.layout.view_date_time_picker, this)
        if (attributeSet != null) {
            // Reads attribute index 0 of EvvolorSegment; an empty string leaves segmentKey null.
            context.obtainStyledAttributes(attributeSet, evvolor.com.widgets.R.styleable.EvvolorSegment, defStyleAttr, 0)
                .apply {
                    getString(0)?.let {
                        if (it.isNotEmpty()) {
                            segmentKey = it
                        }
                    }
                    recycle()
                }
        }
        findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)
    }

    private fun initDatePicker(data: List<Date>, selectedIndex: Int) {
        findViewById<NumberPicker>(R.id.datePicker).apply {
            // Clearing the old labels first keeps a previous label array from being paired with
            // the new range while min and max change.
            displayedValues = null
            minValue = 0
            // An empty list still leaves one slot, index 0.
            maxValue = (data.size - 1).coerceAtLeast(0)
            // Only indexes 0 to size-1 are applied; -1 (no matching day) keeps the picker's
            // current value.
            if (selectedIndex >= 0 && selectedIndex < data.size) {
                value = selectedIndex
            }
        }
        val cals = data.map { it.toCalendar() }
        val displayedValues =
            cals.map { "${it[Calendar.DAY_OF_MONTH]}.${it[Calendar.MONTH] + 1}" }.toTypedArray()
        findViewById<NumberPicker>(R.id.datePicker).displayedValues =
            displayedValues.takeIf { it.isNotEmpty() }
    }

    /**
     * When selectedIndex is null, the first date on the same day as the parsed time is chosen; if
     * none matches, indexOfFirst gives -1 and the date picker keeps its value.
     */
    fun initData(time: String, datesList: List<Date>, selectedIndex: Int?) {
        this.datesList = datesList
        val currentCal = convertTimeToCalendar(time)
        findViewById<TimePicker>(R.id.timePicker).apply {
            hour = currentCal[Calendar.HOUR_OF_DAY]
            minute = currentCal[Calendar.MINUTE]
            setIs24HourView(true)
        }
        initDatePicker(datesList, selectedIndex ?: datesList.indexOfFirst {
            org.apache.commons.lang3.time.DateUtils.isSameDay(
                it, currentCal.time
            )
        }
        )
    }

    private fun convertTimeToCalendar(value: String): Calendar =
        Utils.parseTime(value).toCalendar()

    fun getValue(): Calendar? {
        return datesList?.let {
            // Returns null when the picker's index lies outside datesList.
            val date = it.getOrNull(findViewById<NumberPicker>(R.id.datePicker).value) ?: return null
            val hour = findViewById<TimePicker>(R.id.timePicker).hour
            val minutes = findViewById<TimePicker>(R.id.timePicker).minute
            // Only hour and minute are replaced; seconds and milliseconds stay as they were in the
            // chosen date.
            Calendar.getInstance().apply {
                time = date
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minutes)
            }
        }
    }
}
