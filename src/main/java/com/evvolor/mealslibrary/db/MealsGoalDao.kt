/*
 * Room access to the user_meal_goal table, with replace-on-conflict inserts and reads of all
 * goals, of the id for a destination date, and of the latest goal.
 */
package com.evvolor.mealslibrary.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evvolor.mealslibrary.models.MealGoal

@Dao
interface MealsGoalDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMealGoal(mealGoal: MealGoal)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMealGoals(mealGoals: List<MealGoal>)

    /**
     * Returns the highest id among rows with that destination date, or null if none match.
     */
    @Query("SELECT id FROM user_meal_goal WHERE destination_goal_date = :destination ORDER BY id DESC LIMIT 1")
    fun getIdByDestination(destination: String): Int?

    @Query("SELECT * FROM user_meal_goal ORDER BY id")
    fun getAllMealGoals(): LiveData<List<MealGoal>>

    /**
     * Latest means the greatest destination_goal_date, with ties broken by the highest id.
     */
    @Query("SELECT * FROM user_meal_goal ORDER BY destination_goal_date DESC, id DESC LIMIT 1")
    fun getLatestMealGoal(): LiveData<MealGoal>

    @Query("SELECT * FROM user_meal_goal ORDER BY destination_goal_date DESC, id DESC LIMIT 1")
    fun getLatestMealGoalSync(): MealGoal?

}
