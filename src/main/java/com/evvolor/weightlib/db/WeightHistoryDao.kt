/*
 * Declares the Room queries on measured_weight, keyed by the measure_date text. It covers upserts,
 * a delete by exact date, date-bounded and most-recent reads as LiveData, and a blocking full
 * dump.
 */
package com.evvolor.weightlib.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvolor.weightlib.model.MeasureWeight

@Dao
interface WeightHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(measures: List<MeasureWeight>)

    @Query("DELETE FROM measured_weight WHERE measure_date = :date")
    fun deleteWeight(date: String)

    @Query("SELECT * FROM measured_weight WHERE measure_date >= :startDate AND measure_date <= :endDate order by measure_date")
    fun getWeightRange(startDate: String, endDate: String): LiveData<List<MeasureWeight>>

    @Query("SELECT * FROM measured_weight order by measure_date desc limit :limit")
    fun getLast(limit: Int = 1): LiveData<List<MeasureWeight>>

    /**
     * Selects one row strictly earlier than startWeekDate, the newest such row; the LiveData holds
     * null when no earlier measurement exists.
     */
    @Query("SELECT * FROM measured_weight WHERE measure_date < :startWeekDate order by measure_date desc limit 1")
    fun lastWeightMeasurementBeforeCurrentWeek(startWeekDate: String): LiveData<MeasureWeight>

    /**
     * Runs on the calling thread, and Room by default rejects such queries on the main thread.
     */
    @Query("SELECT * FROM measured_weight")
    fun getAllWeightSync(): List<MeasureWeight>

    /**
     * Returns measurements on or before date, newest first, at most limit of them.
     */
    @Query("SELECT * FROM measured_weight WHERE measure_date <= :date order by measure_date desc limit :limit")
    fun getLatest(date: String, limit: Int): LiveData<List<MeasureWeight>>
}
