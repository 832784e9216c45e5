/*
 * Checks that DateTimePicker, given a time string, a list of days and a start index, shows that
 * day and time, and that getValue returns a Calendar built from whichever day and hour are picked
 * afterwards.
 */
package com.evvolor.app.view

import android.widget.NumberPicker
import android.widget.TimePicker
import com.evvolor.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateTimePickerTest {

    @Test
    fun thePickerShowsTheStartDayAndTimeAndReturnsThePickedOnes() {
        // Three dates: yesterday, today and tomorrow, so index 1 is today and index 2 is tomorrow.
        val days = (-1..1).map { Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, it) }.time }
        val picker = DateTimePicker(RuntimeEnvironment.getApplication())
        picker.initData("14:30", days, 1)

        val dates = picker.findViewById<NumberPicker>(R.id.datePicker)
        assertEquals(1, dates.value)
        assertEquals(listOf(14, 30), picker.getValue()!!.let { listOf(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) })

        dates.value = 2
        picker.findViewById<TimePicker>(R.id.timePicker).hour = 9
        val picked = picker.getValue()!!
        // Only the day of year is compared, and both sides come from days[2], so the check still
        // holds at a year's end, where tomorrow's day is 1.
        assertEquals(Calendar.getInstance().apply { time = days[2] }[Calendar.DAY_OF_YEAR], picked[Calendar.DAY_OF_YEAR])
        assertEquals(9, picked[Calendar.HOUR_OF_DAY])
    }
}
