/*
 * Declares the Room writes and LiveData reads for the user_weight_goal table.
 */
package com.evvolor.weightlib.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvolor.weightlib.model.WeightGoal

@Dao
interface WeightGoalDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWeightGoal(goals: List<WeightGoal>)

    @Query("SELECT * FROM user_weight_goal")
    fun getAllWeightGoal(): LiveData<List<WeightGoal>>

    /**
     * Goals come newest first by updated_at; with the default limit the list holds just the latest
     * goal, or is empty when none is stored.
     */
    @Query("SELECT * FROM user_weight_goal order by updated_at DESC limit :limit")
    fun getLatest(limit: Int = 1): LiveData<List<WeightGoal>>

}
