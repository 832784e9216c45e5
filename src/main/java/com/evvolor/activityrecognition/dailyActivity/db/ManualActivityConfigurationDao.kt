/*
 * Room access to per-activity settings keyed by activity type and effort. A list is written at
 * once, and one setting is read back by its pair.
 */
package com.evvolor.activityrecognition.dailyActivity.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvolor.activityrecognition.dailyActivity.model.ManualActivityConfiguration

@Dao
interface ManualActivityConfigurationDao {

    /**
     * The pair of ids is the primary key, so an incoming configuration overwrites the stored one
     * for the same pair.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(configurations: List<ManualActivityConfiguration>)

    /**
     * Returns null when no row matches the pair.
     */
    @Query("SELECT * FROM manual_activity_configuration WHERE activity_type_id = :type AND activity_effort_id = :effort")
    fun getConfigurationSync(type: Int, effort: Int): ManualActivityConfiguration?
}
