/*
 * Declares the Room queries on the measured_waist table, whose rows are keyed by their
 * measure_time text; range and latest reads return LiveData, while the full dump blocks.
 */
package com.evvolor.weightlib.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvolor.weightlib.model.MeasureWaist

@Dao
interface WaistHistoryDao {
    /**
     * REPLACE overwrites a stored row with the same measure_time instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(measures: List<MeasureWaist>)

    /**
     * Both bounds are inclusive and compared as text, so the time strings must sort in time order.
     */
    @Query("SELECT * FROM measured_waist WHERE measure_time >= :startDate AND measure_time <= :endDate order by measure_time")
    fun getWaistRange(startDate: String, endDate: String): LiveData<List<MeasureWaist>>

    @Query("SELECT * FROM measured_waist order by measure_time desc limit :limit")
    fun getLast(limit: Int = 1): LiveData<List<MeasureWaist>>

    @Query("SELECT * FROM measured_waist")
    fun getAllWaistSync(): List<MeasureWaist>
}
