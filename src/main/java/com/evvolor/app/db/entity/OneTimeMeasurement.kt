/*
 * Maps one row of the one_time_night table, keyed by id and holding a time string, and gives Gson
 * its JSON names. equals, hashCode and toString all use just these two fields.
 */
package com.evvolor.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.evvolor.core.db.entity.BaseEntity

@Entity(tableName = "one_time_night")
class OneTimeMeasurement : BaseEntity {
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("id")
    override var id = 0

    constructor(id: Int, time: String?) {
        this.id = id
        this.time = time
    }

    @ColumnInfo(name = "time")
    @SerializedName("sleep_time")
    var time: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OneTimeMeasurement) return false

        if (id != other.id) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        // A null time adds 0, so for id 2 and a null time the hash is 31*2 = 62.
        result = 31 * result + (time?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OneTimeMeasurement(id=$id, time=$time)"
    }

    constructor()

    companion object
}
