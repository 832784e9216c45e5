/*
 * Room access to the week_plan and week_item tables, both keyed by their start text. Whole lists
 * are written at once, and plans are read whole, by one start value or by an inclusive start
 * range.
 */
package com.evvolor.activityrecognition.dailyActivity.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvolor.activityrecognition.dailyActivity.model.WeekItem
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan

@Dao
interface WeekActivityDao {
    /**
     * With REPLACE, a week whose start already exists overwrites the stored row instead of adding
     * a second one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWeekPlans(weekPlans: List<WeekPlan>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWeekItems(weekItems: List<WeekItem>)

    /**
     * Despite the name, this returns LiveData that updates whenever week_plan changes.
     */
    @Query("SELECT * from week_plan")
    fun getAllLivePlanSync(): LiveData<List<WeekPlan>>

    @Query("SELECT * from week_plan")
    fun getAllPlanSync(): List<WeekPlan>

    /**
     * Returns null when no plan starts exactly on startWeek.
     */
    @Query("SELECT * from week_plan WHERE start == :startWeek")
    fun getWeekPlanSync(startWeek: String): WeekPlan?

    @Query("SELECT * from week_plan WHERE start >= :firstWeek AND start <= :lastWeek order by start")
    fun getWeekPlanRange(firstWeek: String, lastWeek: String): LiveData<List<WeekPlan>>
}
