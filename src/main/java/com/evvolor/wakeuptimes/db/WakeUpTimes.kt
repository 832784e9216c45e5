/*
 * Room entity and Gson model for one row of wake-up and bed times, keyed by id. The same class
 * gives column names for storage and JSON keys for the request body. equals, hashCode and toString
 * cover all five fields.
 */
package com.evvolor.wakeuptimes.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.evvolor.core.db.entity.BaseEntity

@Entity(tableName = "wake_up_times")
class WakeUpTimes(
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("id")
    override var id: Int,

    @ColumnInfo(name = "day")
    @SerializedName("day")
    val day: Int,

    @ColumnInfo(name = "updated_at_local")
    @SerializedName("updated_at_local")
    var updatedAtLocal: String,

    @SerializedName("wakeup_time")
    var wakeUpTime: String?,

    @SerializedName("bed_time")
    var sleepTime: String?

) : BaseEntity() {
    /**
     * Two rows are equal only when all five fields match, and the nullable times count as equal
     * when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WakeUpTimes) return false

        if (id != other.id) return false
        if (day != other.day) return false
        if (updatedAtLocal != other.updatedAtLocal) return false
        if (wakeUpTime != other.wakeUpTime) return false
        if (sleepTime != other.sleepTime) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals with a multiplier of 31, using 0 for a null
     * time, so equal rows hash alike. For example, with id 1 and day 2 the running value is 31*1+2
     * = 33 before the strings are added.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + day
        result = 31 * result + updatedAtLocal.hashCode()
        result = 31 * result + (wakeUpTime?.hashCode() ?: 0)
        result = 31 * result + (sleepTime?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WakeUpTimes(id=$id, day=$day, updatedAtLocal=$updatedAtLocal, wakeUpTime=$wakeUpTime, sleepTime=$sleepTime)"
    }

    companion object

}
