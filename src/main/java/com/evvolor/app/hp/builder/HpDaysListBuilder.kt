/*
 * Builds the seven HpDayData entries of a week for the days adapter. setData must be called before
 * build, because data is lateinit; setStartOfWeekDate is optional and otherwise defaults to the
 * moment the builder was created. For each day, the per-day inputs are read from HpWeekData, and
 * an HpTaskBuilder is run for every task type. Hidden tasks are dropped, the rest are ordered and
 * wrapped in a day with its progress computed, and at the end exactly one day of a non-empty week
 * is marked selected.
 */
package com.evvolor.app.hp.builder

import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.app.hp.adapter.HpDaysAdapter
import com.evvolor.app.hp.model.HpDayData
import com.evvolor.app.hp.model.HpTask
import com.evvolor.app.hp.model.HpTasksData
import com.evvolor.app.hp.model.HpWeekData
import com.evvolor.app.util.DateUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import java.util.Calendar
import java.util.Date

@StabilityInferred(parameters = 0)
internal class HpDaysListBuilder {

    private lateinit var data: HpWeekData
    /**
     * Its time of day is kept in every generated day's date, because the calendar below only adds
     * whole days.
     */
    private var startOfWeek: Date = Date()

    fun setData(data: HpWeekData) = apply { this.data = data }

    fun setStartOfWeekDate(date: Date) = apply { this.startOfWeek = date }

    fun build(): List<HpDayData> {
        val calendar = Calendar.getInstance().also { it.time = startOfWeek }
        val days = mutableListOf<HpDayData>()

        // The data getters receive the zero-based index (0 to 6), while createHpDay receives index
        // + 1 (1 to 7).
        repeat(7) { index ->
            val task = createHpTaskData(index)

            HpTask.Type.entries
                .mapNotNull {
                    HpTaskBuilder()
                        .setType(it)
                        .setData(task)
                        .setDate(calendar.time)
                        .build()
                }
                .filter { it.show }
                .let { HpTasksListBuilder().setTasks(it).setDefaultOrder().build() }
                .let { createHpDay(it, index + 1, calendar.time) }
                .also { it.calculateProgress() }
                .let(days::add)

            // Adding one to DAY_OF_WEEK moves to the next calendar date and rolls over month and
            // year ends, so the seven dates are consecutive.
            calendar.add(Calendar.DAY_OF_WEEK, 1)
        }

        // This runs only after all days exist, so the selection can search the whole week; its
        // returned index is not used here.
        days.setSelectedItem()

        return days.toList()
    }

    private fun createHpDay(list: List<HpTask>, dayOrder: Int, date: Date): HpDayData {
        // Orders 1 and 7 mark the two ends of the week strip; for example, order 4 gives MIDDLE.
        val type = when (dayOrder) {
            1 -> HpDaysAdapter.Type.START
            7 -> HpDaysAdapter.Type.END
            else -> HpDaysAdapter.Type.MIDDLE
        }

        return HpDayData(
            type,
            false,
            Utils.convertDateToServerString(date),
            DateUtils.getCalendarDay(dayOrder)
        ).apply {
            tasksList = list
        }
    }

    private fun createHpTaskData(dayOrder: Int): HpTasksData {
        val sleepData = data.getDayActivities(dayOrder)
        val mealsData = data.getDailyReportedMeals(dayOrder)
        val mealsGoal = data.getIsMealGoal()
        val weightData = data.getWeightProgress()
        val bgmData = data.getDailyBGM(dayOrder)
        val bgmGoal = data.getCurrentWeekDailyGoal()
        val medication = data.getMedicationDailyGoal(dayOrder)
        return HpTasksData(
            sleepData,
            mealsData,
            weightData,
            mealsGoal,
            bgmData,
            bgmGoal,
            medication,
        )
    }

    companion object {
        /**
         * Marks one day as selected, preferring today, then the day matching the registration
         * date, then the first day, and returns its position. On an empty list nothing is marked
         * and indexOf(null) yields -1.
         */
        fun List<HpDayData>.setSelectedItem(): Int {
            val current = firstOrNull {
                org.apache.commons.lang3.time.DateUtils.isSameDay(Date(), Utils.convertServerStringToDate(it.date))
            }
            // Only the part before the first space is kept, and it is compared as text with each
            // day's server date string.
            val registration = UserEvvolor.getInstance().dateRegisDate?.split(" ")?.firstOrNull()
            val registrationItem = registration?.let { item -> firstOrNull { item == it.date } }

            val selected = current ?: registrationItem ?: firstOrNull()

            selected?.selected = true

            return indexOf(selected)
        }
    }
}
