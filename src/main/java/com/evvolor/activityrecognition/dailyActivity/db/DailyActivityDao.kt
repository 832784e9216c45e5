/*
 * Room access to the day_activity table, where each day's DayActivityEntity is kept as JSON next
 * to its date text and an epoch timestamp. addDaysActivity is the write path: it derives each
 * timestamp from the entity's date and inserts the serialized entity. The read helpers run the raw
 * queries and map each row through dayActivityEntity, so callers receive entities. Lookups by date
 * compare the stored date text, while the others compare epoch_time.
 */
package com.evvolor.activityrecognition.dailyActivity.db

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvolor.activityrecognition.dailyActivity.model.DayActivity
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.core.utils.Utils
import java.text.SimpleDateFormat
import java.util.TimeZone

@Dao
interface DailyActivityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(activity: DayActivity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWithOnConflict(activity: DayActivity): Long

    /**
     * Runs in one transaction, so all inserts commit together or none do.
     */
    @Transaction
    fun addDaysActivity(days_activity: List<DayActivityEntity>) {
        val gson = Gson()
        val type = object : TypeToken<DayActivityEntity>() {}.type
        // SimpleDateFormat keeps mutable parse state, so a clone is used instead of the shared
        // formatter.
        val formatter = Utils.dateFormatterServer.clone() as SimpleDateFormat
        for (i in 0 until days_activity.size) {
            val date = days_activity[i].date
            // Entities with a null date are skipped without being stored.
            if(date != null) {
                // A date the formatter cannot parse throws here and aborts the whole transaction.
                val epochDay = formatter.parse(date).time
                // The stored timestamp is the parsed millis minus the device zone's offset at that
                // instant. For example, with an offset of +2 h, a parsed value T is stored as T −
                // 7,200,000.
                val timezone_offset = TimeZone.getDefault().getOffset(epochDay)
                (epochDay - timezone_offset).let {
                    val mVal = gson.toJson(days_activity[i], type)
                    // With REPLACE, a row that conflicts on a unique key, such as an existing row
                    // with the same epoch_time, is overwritten.
                    insert(DayActivity(timestamp = it, date = date, value = mVal))
                }
            }
        }
    }

    fun getAllDaysActivitySync() : List<DayActivityEntity> {
        // Returns entities ordered by date, newest first.
        return getAllDaysSync().map {
            it.dayActivityEntity
        }
    }

    fun getDaysActivityRangeSync(startTime: Long, endTime: Long) : List<DayActivityEntity> {
        // Both bounds are inclusive, and results come newest epoch_time first.
        return getDaysRangeSync(startTime, endTime).map {
            it.dayActivityEntity
        }
    }

    /**
     * Returns a list of at most one element, which is empty when the table has no rows.
     */
    fun getLastDayActivitySync() : List<DayActivityEntity> {
        return getLastDaySync().map {
            it.dayActivityEntity
        }
    }

    /**
     * The LiveData re-emits the mapped list whenever the table changes.
     */
    fun getDaysActivityRangeByDate(startDate: String, endDate: String): LiveData<List<DayActivityEntity>> {
        return Transformations.map(getDaysRangeByDate(startDate, endDate)) {
            it.map<DayActivity, DayActivityEntity> {
                it.dayActivityEntity
            }
        }
    }

    fun getDaysActivityRangeByDateSync(startDate: String, endDate: String): List<DayActivityEntity> {
        return getDaysRangeByDateSync(startDate, endDate).map {
            it.dayActivityEntity
        }
    }

    @Query("SELECT * FROM day_activity order by date DESC")
    fun getAllDaysSync(): List<DayActivity>

    /**
     * The dates are compared as text with inclusive bounds, so the range is chronological only if
     * every stored date uses the same fixed-width format.
     */
    @Query("SELECT * FROM day_activity WHERE date >= :startDate AND date <= :endDate order by date")
    fun getDaysRangeByDate(startDate: String, endDate: String): LiveData<List<DayActivity>>

    @Query("SELECT * FROM day_activity WHERE epoch_time >= :startTime AND epoch_time <= :endTime order by epoch_time DESC")
    fun getDaysRangeSync(startTime : Long, endTime: Long) : List<DayActivity>

    @Query("SELECT * FROM day_activity WHERE date >= :startDate AND date <= :endDate order by date")
    fun getDaysRangeByDateSync(startDate: String, endDate: String): List<DayActivity>

    @Query("SELECT * FROM day_activity order by epoch_time DESC limit 1")
    fun getLastDay(): LiveData<List<DayActivity>>

    @Query("SELECT * FROM day_activity order by epoch_time DESC limit 1")
    fun getLastDaySync(): List<DayActivity>
}
