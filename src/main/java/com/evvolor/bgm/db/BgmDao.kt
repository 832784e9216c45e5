/*
 * Room queries for the bgm_measurements table. Both lookups match measure_time by substring
 * against the date text. Inserts replace rows that collide on the primary key. updateServerId
 * writes a given id onto the row found by its local client_id.
 */
package com.evvolor.bgm.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evvolor.bgm.models.BgmMeasurement

@Dao
interface BgmDao {

    /**
     * Returns null when nothing matches. Without ORDER BY, limit 1 keeps whichever match SQLite
     * yields first.
     */
    @Query("SELECT * FROM bgm_measurements where measure_type = :measureType and measure_time LIKE '%' || :date || '%' limit 1")
    fun getBgmMeasurement(measureType : Int, date : String) : BgmMeasurement?
    @Query("SELECT * FROM bgm_measurements where measure_time LIKE '%' || :date || '%'")
    fun getBgmMeasurementsForDate(date: String): LiveData<List<BgmMeasurement>>
    @Query("UPDATE bgm_measurements SET  id = :serverId WHERE client_id = :id")
    fun updateServerId(serverId : Int, id : Int)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMeasurements(bgmMeasurements: List<BgmMeasurement>): List<Long>
    @Delete
    fun deleteBgmMeasurement(bgmMeasurement: BgmMeasurement)

}
