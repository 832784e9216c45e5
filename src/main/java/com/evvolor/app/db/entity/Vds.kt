/*
 * Maps the vds table as one row per id with an extended flag, and compares instances by both
 * fields.
 */
package com.evvolor.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "vds")
class Vds(
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("id")
    val id: Int = 0,

    @ColumnInfo(name = "extended")
    @SerializedName("extended")
    var extended: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Vds) return false

        if (id != other.id) return false
        if (extended != other.extended) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        // Mixes the flag in as 1 or 0, so for id 3 with extended true the hash is 31*3+1 = 94.
        result = 31 * result + if (extended) 1 else 0
        return result
    }

    override fun toString(): String {
        return "Vds(id=$id, extended=$extended)"
    }
}
