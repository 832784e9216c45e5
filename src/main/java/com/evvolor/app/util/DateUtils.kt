package com.evvolor.app.util

import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.core.AppLanguage
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.replacePlaceHolder
import kotlin.Pair
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * returns the start of the week that contains the given date
     */
    fun getStartOfWeekDate(date: Date = Date()): Date {
        // The format/parse round trip cuts the date down to what dateFormatterServer keeps before
        // the week start is looked up.
        val date = Utils.dateFormatterServer.parse(Utils.dateFormatterServer.format(date))
        return UserEvvolor.getStartWeekDate(date.time)
    }

    @Throws(ParseException::class)
    private fun getStartOfWeekDateWithTime(date: Date): Date {
        // Same round trip, but longDateFormatterServer keeps the time fields that this formatter
        // holds.
        val date = Utils.longDateFormatterServer.parse(Utils.longDateFormatterServer.format(date))
        return UserEvvolor.getStartWeekDate(date.time)
    }

    fun getEndOfWeekDate(startOfWeekDate: Date = Date()): Date {
        val date = startOfWeekDate.getCalendar()
        // Six days after start is the last day of the week, at the same time of day as start, not
        // the end of that day.
        date.add(Calendar.DAY_OF_YEAR, 6)
        return date.time
    }

    fun getBackDate(date: Date, day: Int): Date {
        val date = date.getCalendar()
        date.add(Calendar.DAY_OF_YEAR, day)
        return date.time
    }

    fun getTodayIndex(): Int {
        return getDayIndex(Date())
    }

    fun getDayIndex(date: Date): Int {
        val tempDate = Utils.dateFormatterServer.parse(Utils.dateFormatterServer.format(date))
        val index =
            Utils.convertDateToNumberOfDayInTheWeek(tempDate) - Utils.convertDateToNumberOfDayInTheWeek(UserEvvolor.getStartWeekDate(tempDate.time))
        // A negative difference means the date's weekday number is below the week start's, so it
        // wraps to the last day of the week. For example, 1 - 2 = -1 becomes 6.
        return if (index < 0) 6 else index
    }

    @Throws(ParseException::class)
    fun getWeekDatesWithTime(date: Date = Date(), forDisplay: Boolean = true): Pair<String, String> {
        val startWeekDate = getStartOfWeekDateWithTime(date)
        val endWeekDate = getEndOfWeekDate(startWeekDate)
        // forDisplay picks the long server formatter. Otherwise both ends go through
        // convertDateToServerString.
        return if (forDisplay) Pair(
            Utils.longDateFormatterServer.format(startWeekDate),
            Utils.longDateFormatterServer.format(endWeekDate)
        )
        else Pair(
            Utils.convertDateToServerString(startWeekDate),
            Utils.convertDateToServerString(endWeekDate)
        )

    }

    fun getWeekDates(date: Date = Date()): Pair<String, String> {
        val startWeekDate = getStartOfWeekDate(date)
        val endWeekDate = getEndOfWeekDate(startWeekDate)
        return Pair(
            Utils.dateFormatterServer.format(startWeekDate),
            Utils.dateFormatterServer.format(endWeekDate)
        )
    }

    fun isCurrentlySameWeekAsDate(date: Date): Boolean {
        val startWeek = getStartOfWeekDate(Date())
        val endWeek = getEndOfWeekDate(startWeek)

        //needed to change end date to end of day (not just 00:00:00.000)
        val cal = Calendar.getInstance().apply {
            time = endWeek
            add(Calendar.DAY_OF_YEAR, 1)
            add(Calendar.MILLISECOND, -1)
        }

        // Both bounds are inclusive, as in isBetweenRange.
        return date.after(startWeek) && date.before(cal.time) || date == startWeek || date == cal.time
    }

    /**
     * Here 1 is Monday and 7 is Sunday, unlike Calendar.DAY_OF_WEEK. Any other index gives "".
     */
    fun getDayFromIndex(index: Int) = when (index) {
        1 -> Dictionary.get("Monday_long_name")
        2 -> Dictionary.get("Tuesday_long_name")
        3 -> Dictionary.get("Wednesday_long_name")
        4 -> Dictionary.get("Thursday_long_name")
        5 -> Dictionary.get("Friday_long_name")
        6 -> Dictionary.get("Saturday_long_name")
        7 -> Dictionary.get("Sunday_long_name")
        else -> ""
    }

    /**
     * Only hour and minute are set. Seconds and milliseconds keep the current time's values.
     */
    fun getTimeFromHrMin(hr: Int, mn: Int): String {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hr)
        cal.set(Calendar.MINUTE, mn)
        return Utils.timeFormat(cal.time)
    }

    fun formatPrettyDate(date: Date): String {
        val lang = AppLanguage.getLanguage()
        return if (lang == Dictionary.Language.HEBREW_MALE || lang == Dictionary.Language.HEBREW_FEMALE || lang == Dictionary.Language.HEBREW) {
            val calendar = Calendar.getInstance().apply {
                timeInMillis = date.time
            }

            val month: String = Dictionary.get("Month_general").replacePlaceHolder(
                getMonth(
                    calendar[Calendar.MONTH]
                )
            ).ellipsize(5, "\u05f3")

            // Hebrew puts the day before the month, for example "11 <month>, 2026".
            return "${calendar[Calendar.DATE]} $month, ${calendar[Calendar.YEAR]}"
        } else {
            Utils.formatPrettyDate(date)
        }
    }

    /**
     * Formats two dates into a range string.
     * - If end isn't given → uses the end of the week starting at start.
     * - Same year → omits year for start date.
     * - Same month → collapses day of start & end.
     * - Hebrew puts the day before the month.
     *
     * Example outputs:
     *  March 11-17, 2026
     *  March 31 - April 6, 2026
     *  December 28, 2026 - January 3, 2027
     */
    fun formatDatesToRange(start: Date, end : Date = getEndOfWeekDate(start)): String {
        val cal = Calendar.getInstance().apply { time = start }
        val endCal = Calendar.getInstance().apply { time = end }

        val startMonth = cal[Calendar.MONTH]
        val startDay   = cal[Calendar.DATE]
        val startYear  = cal[Calendar.YEAR]

        val endMonth = endCal[Calendar.MONTH]
        val endDay   = endCal[Calendar.DATE]
        val endYear  = endCal[Calendar.YEAR]

        val sameYear  = startYear == endYear
        val sameMonth = startMonth == endMonth

        // getMonth expects the 0-based Calendar.MONTH value.
        val startMonthName = getMonth(startMonth)
        val endMonthName   = getMonth(endMonth)

        val lang = AppLanguage.getLanguage()

        val isHebrew = (lang == Dictionary.Language.HEBREW_MALE || lang == Dictionary.Language.HEBREW_FEMALE || lang == Dictionary.Language.HEBREW)

        if(!isHebrew){

            return if (!sameYear) {
                // e.g. December 28, 2026 - January 3, 2027
                "$startMonthName $startDay, $startYear - $endMonthName $endDay, $endYear"
            } else if (sameMonth) {
                // e.g. March 11-17, 2026
                "$startMonthName $startDay-$endDay, $startYear"
            } else {
                // e.g. March 31 - April 6, 2026
                "$startMonthName $startDay - $endMonthName $endDay, $startYear"
            }

        }else{
            return if (!sameYear) {
                // e.g. 28 December, 2026 - 3 January, 2027
                "$startDay $startMonthName, $startYear - $endDay $endMonthName, $endYear"
            } else if (sameMonth) {
                // e.g. 11-17 March, 2026
                "$startDay-$endDay $startMonthName, $startYear"
            } else {
                // e.g. 31 March - 6 April, 2026
                "$startDay $startMonthName - $endDay $endMonthName, $startYear"
            }
        }

    }

    fun formatToMonthAndDay(date: Date?): String? {
        return date?.let {
            val cal = Calendar.getInstance().apply { time = date }
            val dayInMonth = cal[Calendar.DATE]
            val month = cal[Calendar.MONTH]
            "${getMonth(month)} $dayInMonth"
        }
    }

    fun formatToDayInMonth(date: Date?): String? {
        return date?.let {
            val cal = Calendar.getInstance().apply { time = date }
            val dayInMonth = cal[Calendar.DATE]
            val month = cal[Calendar.MONTH]
            val day = cal[Calendar.DAY_OF_WEEK]
            "${replaceDayWithKey(day, true)} $dayInMonth ${getMonth(month)}"
        }
    }


    /**
     * month is the 0-based Calendar.MONTH, hence the + 1. An out-of-range value looks up the empty
     * key.
     */
    private fun getMonth(month: Int) = when (month + 1) {
        1 -> "Month_january"
        2 -> "Month_february"
        3 -> "Month_march"
        4 -> "Month_april"
        5 -> "Month_may"
        6 -> "Month_june"
        7 -> "Month_july"
        8 -> "Month_august"
        9 -> "Month_september"
        10 -> "Month_october"
        11 -> "Month_november"
        12 -> "Month_december"
        else -> ""
    }.run { Dictionary.get(this) }

    fun getDatesBetween(startDate: Date, endDate: Date): List<Date> {
        val datesInRange = mutableListOf<Date>()
        val calendar = Calendar.getInstance().apply { time = startDate }


        // startDate itself is excluded and endDate is included when reached exactly. Start 1st
        // 09:00 and end 4th 09:00 give the 2nd, 3rd and 4th, all at 09:00.
        calendar.add(Calendar.DATE, 1)
        while (calendar.time.compareTo(endDate) <= 0) {
            datesInRange.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }

        return datesInRange
    }

    fun getDatesBetweenInclusive(start: Date, end: Date): List<Date> {
        val result = mutableListOf<Date>()
        val calendar = Calendar.getInstance().apply { time = start }

        // Both ends are inclusive, so start == end gives one date and start after end gives an
        // empty list.
        while (!calendar.time.after(end)) {
            result.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }

        return result
    }


    fun getWeekDatesList(date: Date, isCurrentWeek: Boolean): List<Date> {
        val startDate = getStartOfWeekDate(date)
        val endDate = getEndOfWeekDate(startDate)
        return getDatesBetweenInclusive(
            startDate,
            if (isCurrentWeek && endDate > Date()) Date() else endDate
        )
    }

    fun List<Date>.getIndexOf(date: Date): Int? {
        // Dates are matched by their server string, not by Date equality, so instants that format
        // the same count as equal. Returns null when nothing matches.
        val listFormatted = map { it.toServerString() }

        //return null when it doesn't exist
        return listFormatted.indexOfFirst { it == date.toServerString() }.takeIf { it != -1 }
    }

    /**
     * Formats a Date based on regional preference.
     *
     * Behavior:
     * - USA & Canada → returns MM/dd/yy (Month/Day/Year)
     * - All other regions → returns dd/MM/yy (Day/Month/Year)
     *
     * Example outputs:
     *  October 8, 2025 → "10/08/25" (USA)
     *  October 8, 2025 → "08/10/25" (most other countries)
     *
     * @param date The date to format
     * @return Formatted short date string based on region
     */
    fun shortDateFormat(date: Date): String {
        val cal: Calendar = Calendar.getInstance()
        cal.setTimeInMillis(date.getTime())

        // Fresh formatters per call, so no SimpleDateFormat instance is shared between threads.
        // Locale.ENGLISH keeps the digits ASCII.
        val monthDayYear = SimpleDateFormat("MM/dd/yy", Locale.ENGLISH)
        val dayMonthYear = SimpleDateFormat("dd/MM/yy", Locale.ENGLISH)

        return if (Utils.isUSAOrCanada()) {
            // Example: 10/08/25 → October 8, 2025.
            monthDayYear.format(cal.time)
        } else {
            // Example: 08/10/25 → 8 October 2025.
            dayMonthYear.format(cal.time)
        }
    }

    fun replaceDayWithKey(_dayOfTheWeek: Int, unconverted : Boolean = false): String {
        // By default the argument is a week index and is converted through getCalendarDay. Pass
        // unconverted = true when it is already Calendar.DAY_OF_WEEK (1 = Sunday).
        val dayOfTheWeek = if(!unconverted) getCalendarDay(_dayOfTheWeek) else _dayOfTheWeek

        return when (dayOfTheWeek) {
            1 -> Dictionary.get("Sunday_short_name")
            2 -> Dictionary.get("Monday_short_name")
            3 -> Dictionary.get("Tuesday_short_name")
            4 -> Dictionary.get("Wednesday_short_name")
            5 -> Dictionary.get("Thursday_short_name")
            6 -> Dictionary.get("Friday_short_name")
            7 -> Dictionary.get("Saturday_short_name")
            else -> ""
        }

    }


    fun isISOStartDateIsMonday() = (UserEvvolor.getInstance().iso_start_date == 1)


    /**
     * With iso_start_date == 1, index 1 is Monday and maps to Calendar.MONDAY (2), and 7 maps to
     * Calendar.SUNDAY (1). Otherwise the index already is Calendar.DAY_OF_WEEK. Out-of-range input
     * gives 0, which replaceDayWithKey turns into "".
     */
    fun getCalendarDay(weekday: Int): Int{
        return if(UserEvvolor.getInstance().iso_start_date == 1){
            when(weekday){
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 5
                5 -> 6
                6 -> 7
                7 -> 1
                else -> 0
            }

        } else{
            when(weekday){
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                6 -> 6
                7 -> 7
                else -> 0
            }
        }
    }

    /**
     * Both bounds are inclusive. A date equal to start or end counts as inside.
     */
    fun isBetweenRange(date: Date, start: Date, end: Date): Boolean {
        return date.after(start) && date.before(end)
                || date == start || date == end
    }

    fun timeDifferenceInMinutesAbs(time1: String, time2: String): Long {
        val time1Millis = Utils.convertServerStringToDate(time1, true).time
        val time2Millis = Utils.convertServerStringToDate(time2, true).time

        // Each instant is floored to whole minutes before subtracting. 10:00:59 and 10:01:00
        // therefore differ by 1.
        val time1min = time1Millis / 60000
        val time2min = time2Millis / 60000

        val timeDifferenceInMins = time2min - time1min
        return Math.abs(timeDifferenceInMins)
    }

    fun Date.isTomorrow(): Boolean{
        return isXDaysFromNow(this, 1)
    }

    @JvmName("isTodayDate") fun isToday(date: Date) = date.isToday()

    fun Date.isToday(): Boolean{
        return isXDaysFromNow(this, 0)
    }

    private fun isXDaysFromNow(date: Date, days: Int): Boolean{
        val todayCalendar = Calendar.getInstance()
        val futureDayCal = Calendar.getInstance().apply { time = date }
        // Matches on calendar fields in the default time zone, not on 24-hour spans. Tomorrow at
        // 23:59 still counts as tomorrow.
        todayCalendar.add(Calendar.DAY_OF_YEAR, days)

        return todayCalendar[Calendar.DATE] == futureDayCal[Calendar.DATE] &&
                todayCalendar[Calendar.MONTH] == futureDayCal[Calendar.MONTH] &&
                todayCalendar[Calendar.YEAR] == futureDayCal[Calendar.YEAR]
    }

    fun Date.toCalendar(): Calendar {
        return Calendar.getInstance().apply {
            time = this@toCalendar
        }
    }

    fun getWeekdayDate(selectedDate: Date, targetDay: Int, ifHigherThanTodayBackOneWeek: Boolean = false): Date {

        val cal = selectedDate.toCalendar()
        val currentDay = cal.get(Calendar.DAY_OF_WEEK)

        // targetDay and the result use Calendar.DAY_OF_WEEK numbering (1 = Sunday), and the time
        // of day is kept. Without the flag the result stays in the same Sunday-based week, so
        // daysToAdd may be negative. With the flag, an earlier target moves forward instead:
        // Thursday (5) to Monday (2) gives -3, plus 7 is 4, the next Monday.
        var daysToAdd = targetDay - currentDay

        if(ifHigherThanTodayBackOneWeek && currentDay > targetDay) daysToAdd += 7

        cal.add(Calendar.DAY_OF_YEAR, daysToAdd)
        return cal.time
    }

    fun Date.getWeekday() = Calendar.getInstance().apply { time = this@getWeekday }[Calendar.DAY_OF_WEEK]

    /**
     * Moves newServerDate to the day of date, keeping its time of day.
     * If newServerDate is null, date itself is returned as a server string.
     *
     * @param newServerDate  Server date string whose time of day is kept
     * @param date           Date whose day is used
     * @return               Server string with the day of date and the time of newServerDate
     */

    fun setDateOnly(newServerDate: String?, date: Date): String {
        // With no server date there is no day or time to merge, so date is returned whole.
        if(newServerDate == null) return date.toServerString(true)

        val fullCal = Calendar.getInstance().apply { time = date }

        // Calendar for the server date (source of the time)
        val newCal = Calendar.getInstance().apply { time = newServerDate.toDate(true) }

        // Take the day from date, keep the time of the server date
        newCal.set(
            fullCal.get(Calendar.YEAR),
            fullCal.get(Calendar.MONTH),
            fullCal.get(Calendar.DATE),
            newCal.get(Calendar.HOUR_OF_DAY),
            newCal.get(Calendar.MINUTE),
            newCal.get(Calendar.SECOND)
        )
        newCal.set(Calendar.MILLISECOND, newCal.get(Calendar.MILLISECOND))

        return newCal.time.toServerString(true)
    }

    /**
     * Sets the time of day of newServerDate to the time of date, keeping its day.
     * If newServerDate is null, date itself is returned as a server string.
     *
     * @param newServerDate  Server date string whose day is kept
     * @param date           Date whose time of day is used
     * @return               Server string with the day of newServerDate and the time of date
     */
    fun setTimeOnly(newServerDate: String?, date: Date): String {
        // With no server date, date is returned whole.
        if(newServerDate == null) return date.toServerString(true)

        // Calendar for the server date (source of the day)
        val newCal = Calendar.getInstance().apply { time = newServerDate.toDate(true) }

        // Calendar for date (source of the time)
        val fullCal = Calendar.getInstance().apply { time = date }

        // Take the day from the server date, keep the time of date
        fullCal.set(
            newCal.get(Calendar.YEAR),
            newCal.get(Calendar.MONTH),
            newCal.get(Calendar.DATE),
            fullCal.get(Calendar.HOUR_OF_DAY),
            fullCal.get(Calendar.MINUTE),
            fullCal.get(Calendar.SECOND)
        )
        fullCal.set(Calendar.MILLISECOND, fullCal.get(Calendar.MILLISECOND))

        return fullCal.time.toServerString(true)
    }

    // return the newer date between registration date and 2 months ago
    fun getNewerDateBetweenRegistrationAndTwoMonthsAgo(): Calendar{
        val cal = Calendar.getInstance()
        val dateRegisDate = UserEvvolor.getInstance().dateRegisDate
        // dateRegisDate is parsed with the default toDate(), unlike the toDate(true) used for
        // server times above.
        val dateRegisStr = dateRegisDate.toDate()

        // Calendar clamps the day when the month is shorter. From April 30, two months back is the
        // last day of February.
        cal.add(Calendar.MONTH, -2)
        var twoMonthsAgo = cal.clone() as Calendar
        val pastestDate = Calendar.getInstance().apply { time = dateRegisStr }

        //return the newer
        if(pastestDate.after(twoMonthsAgo)){
            twoMonthsAgo = pastestDate
        }

        return twoMonthsAgo
    }

    /**
     * units is 7 for Week and 1 for Day. Month and TwoMonth take the default of 1.
     */
    enum class DateComponent(val units: Int = 1) {
        Day(1),
        Week(7),
        Month,
        TwoMonth
    }
}
