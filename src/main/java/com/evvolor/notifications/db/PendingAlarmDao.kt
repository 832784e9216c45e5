/*
 * Room queries over pending_alarm: lookups by name or type, deletes by id, type or whole entity,
 * and a bulk insert.
 */
package com.evvolor.notifications.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvolor.notifications.model.PendingAlarm

@Dao
interface PendingAlarmDao {

    @Query("SELECT * FROM pending_alarm")
    fun getPendingAlarms(): List<PendingAlarm>

    @Query("SELECT * FROM pending_alarm WHERE name = :name")
    fun getPendingAlarmsByName(name: String): List<PendingAlarm>

    @Query("DELETE from pending_alarm WHERE alarm_id =:alarmId")
    fun deleteAlarmById(alarmId: Int)

    /**
     * REPLACE keys on the (name, schedule_time) primary key, so inserting an alarm with an
     * existing pair overwrites that row. Returns one row id per inserted item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPendingAlarms(schedules: List<PendingAlarm>): List<Long>

    @Query("DELETE from pending_alarm WHERE alarm_type =:type")
    fun deletePendingAlarmsByType(type: String)

    @Query("SELECT * FROM pending_alarm WHERE alarm_type = :type")
    fun getPendingAlarmsByType(type: String): List<PendingAlarm>

    /**
     * Room matches each given alarm by its primary key, name plus schedule_time.
     */
    @Delete
    fun deleteAlarms(allPendingAlarms: List<PendingAlarm>)
}
