/*
 * Lists the days of the week with text keys and IDs from 1 for Sunday to 7 for Saturday. It also
 * builds a display order that puts Sunday first or last, following the week start that DateUtils
 * reports.
 */
package com.evvolor.app.domains.medication.model

import com.evvolor.app.util.DateUtils

enum class Weekday(val dayTextKey: String, val letterTextKey: String, val dayID: Int) {

    Sunday("Sunday_long_name", "Sunday_S_name", 1),
    Monday("Monday_long_name", "Monday_M_name", 2),
    Tuesday("Tuesday_long_name", "Tuesday_T_name", 3),
    Wednesday("Wednesday_long_name", "Wednesday_W_name", 4),
    Thursday("Thursday_long_name", "Thursday_T_name", 5),
    Friday("Friday_long_name", "Friday_F_name", 6),
    Saturday("Saturday_long_name", "Saturday_S_name", 7);


    /**
     * Each enum constant exists only once, so this flag is shared by every reference to that day.
     */
    var selected = false

    companion object {

        /**
         * Returns null for any ID outside 1 to 7.
         */
        fun getById(id: Int): Weekday? {
            return values().firstOrNull { it.dayID == id }
        }

        fun getWeekdaysList(): List<Weekday> {

            // Exactly one of the two Sunday slots is filled and filterNotNull drops the other, so
            // the result always has seven days, e.g. Monday through Sunday when the week starts on
            // Monday.
            val sundayIncluded = !DateUtils.isISOStartDateIsMonday()
            val sundayIncludedAtTheEnd = !sundayIncluded

            val list = mutableListOf(
                if (sundayIncluded) Sunday else null,
                Monday,
                Tuesday,
                Wednesday,
                Thursday,
                Friday,
                Saturday,
                if (sundayIncludedAtTheEnd) Sunday else null
            )

            return list.filterNotNull()
        }
    }
}
