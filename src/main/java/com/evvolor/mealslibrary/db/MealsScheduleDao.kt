package com.evvolor.mealslibrary.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import com.evvolor.mealslibrary.models.MealSchedule

@Dao
interface MealsScheduleDao {
    @Query("SELECT * FROM meal_schedule ORDER BY day, time")
    fun getAllSchedulesSync(): List<MealSchedule>

    @Query("SELECT * FROM meal_schedule WHERE type = :type ORDER By day, time")
    fun getMealSchedulesSync(type: Int): List<MealSchedule>

    /**
     * The returned row is the one with the nearest time after the given time.
     */
    @Query("SELECT * FROM meal_schedule WHERE type = :type AND day = :day AND time > :time ORDER BY time LIMIT 1")
    fun getNextScheduleForDayForType(type: Int, day: Int, time: String): MealSchedule?

    @Transaction
    fun getNextSchedules(types: Array<Int>, day: Int, time: String): List<MealSchedule> {
        // Walks a full week from the given day; only the first day is filtered by time
        val schedules = mutableListOf<MealSchedule>()
        var baseTime = time
        for (da in 0 until 7) {
            // Days run 1..7. For example, day 6 with da 3 gives (5+3)%7+1 = 2, which wraps past 7.
            val currentDay: Int = (day - 1 + da) % 7 + 1
            // Adds at most one schedule per type per day, in day order.
            for (type in types) {
                val schedule = getNextScheduleForDayForType(type, currentDay, baseTime)
                if (schedule != null) {
                    schedules.add(schedule)
                }
            }
            // From the second day on, times are compared against "0" instead of the caller's time.
            baseTime = "0"
        }
        return schedules
    }


}
