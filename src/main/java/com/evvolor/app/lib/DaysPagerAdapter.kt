/*
 * Supplies pager pages as a list of millisecond timestamps, with the newest first. refresh builds
 * one entry per day from dateStart (or the user's start date) up to today. When weeks is set, it
 * builds one entry per week start instead. createFragment passes each timestamp to a new
 * DayFragment under "DATE", the key DayFragment reads.
 */
package com.evvolor.app.lib

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.evvolor.app.util.DateUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.DiffFragmentStateAdapter
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import java.util.Calendar
import java.util.Date

class DaysPagerAdapter(fragment: Fragment,
                       private val createDay: () -> DayFragment,
                       listChanged: () -> Unit,
                       var dateStart: Date?, private val weeks: Boolean)
    : DiffFragmentStateAdapter<Long>(fragment, diffUtilDays, { _,_ -> listChanged() }) {

    override fun createFragment(position: Int): DayFragment {
        return createDay().apply {
            arguments = bundleOf("DATE" to getItem(position))
        }
    }

    fun refresh() {
        // Marks the first week in weeks mode; the day branch below falls back to it only when
        // dateStart is null.
        val contract = Utils.convertServerStringToDate(UserEvvolor.getInstance().startDate)

        if (weeks) {
            val numOfWeeks = countWeeksFromStartDate(contract)
            val calendarStartWeek = getCalendar(DateUtils.getStartOfWeekDate(contract))
            val list = mutableListOf<Long>()

            for (i in 0 until numOfWeeks) {
                val timeStamp = calendarStartWeek.timeInMillis
                calendarStartWeek.add(Calendar.DATE, 7)
                list.add(timeStamp)
            }
            // Reversed so that position 0 holds the latest week; the day list below is reversed
            // the same way.
            submitList(list.reversed())
            return
        }

        val startDate = dateStart ?: Utils.convertServerStringToDate(UserEvvolor.getInstance().startDate)
        // Adding one counts both ends: if compareTwoDates gives 2, three days are listed.
        val days = calcDaysFromStartTest(startDate)
        val calendarStartDate = getCalendar(startDate)

        val list = mutableListOf<Long>()
        for (i in 0 until days) {
            val timeStamp = calendarStartDate.timeInMillis
            calendarStartDate.add(Calendar.DATE, 1)
            list.add(timeStamp)
        }
        submitList(list.reversed())
    }

    private fun countWeeksFromStartDate(date: Date) : Int {
        /*calculate the number of weeks from the start date to the end week*/
        val beginWeek = DateUtils.getStartOfWeekDate(date)
        // Together with the next two lines, this gives the last millisecond of the day that
        // getEndOfWeekDate returns for the current week.
        val currentWeek = getCalendar(DateUtils.getEndOfWeekDate(DateUtils.getStartOfWeekDate()))
        currentWeek.add(Calendar.DAY_OF_YEAR, 1)
        currentWeek.add(Calendar.MILLISECOND, -1)

        val daysBetween = Utils.compareTwoDates(beginWeek, currentWeek.time)
        // Integer division counts only whole weeks: a day count of 13 gives (13 + 1) / 7 = 2, and
        // 12 gives 1.
        return (daysBetween.toInt() + 1) / 7
    }

    private fun calcDaysFromStartTest(startDate: Date): Int {
        val currDate = Date()
        return Utils.compareTwoDates(startDate, currDate).toInt() + 1
    }


}
