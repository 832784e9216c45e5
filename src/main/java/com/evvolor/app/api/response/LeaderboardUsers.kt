/*
 * Models a leaderboard response: period dates, streak scores keyed by string, a bonus score, a
 * finalized flag and a list of ranked entries. The outer class extends ErrorResponse, and its
 * setters are private, so outside code can only read these fields. The nested LeaderboardUser is
 * both a Room entity stored in table leaderboard_user and a Parcelable, so its constructor order,
 * its parcel read order and writeToParcel must stay in step. Both classes write out equals,
 * hashCode and toString over all of their fields.
 */
package com.evvolor.app.api.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evvolor.core.api.ErrorResponse
import com.evvolor.core.db.converters.MapTypeConverters

@TypeConverters(value = [MapTypeConverters::class])
class LeaderboardUsers : ErrorResponse() {
    /**
     * Unlike the other fields this date is non-null and starts empty, so hashCode can call
     * hashCode on it without a null check.
     */
    var fdow_date: String = ""

        private set

    var end_date: String? = null
        private set

    /**
     * Compared by map content in equals and hashCode, not by identity.
     */
    var streak_scores: HashMap<String, Int>? = null
        private set

    var current_day_bonus_scores: Int? = null
        private set

    @get:JvmName("getFinalized")
    var finalized: Boolean = false
        private set

    @get:JvmName("getUsers")
    var users: ArrayList<LeaderboardUser>? = null
        private set

    /**
     * Equal only when every field matches; users compares element by element through
     * LeaderboardUser.equals, so list order counts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LeaderboardUsers) return false

        if (fdow_date != other.fdow_date) return false
        if (end_date != other.end_date) return false
        if (streak_scores != other.streak_scores) return false
        if (current_day_bonus_scores != other.current_day_bonus_scores) return false
        if (finalized != other.finalized) return false
        if (users != other.users) return false

        return true
    }

    /**
     * Folds in the same fields as equals with the 31-multiplier scheme; null fields add 0 and
     * finalized adds 1 or 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = fdow_date.hashCode()
        result = 31 * result + (end_date?.hashCode() ?: 0)
        result = 31 * result + (streak_scores?.hashCode() ?: 0)
        result = 31 * result + (current_day_bonus_scores?.hashCode() ?: 0)
        result = 31 * result + (if (finalized) 1 else 0)
        result = 31 * result + (users?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LeaderboardUsers(fdow_date=$fdow_date, end_date=$end_date, streak_scores=$streak_scores, current_day_bonus_scores=$current_day_bonus_scores, finalized=$finalized, users=$users)"
    }


    /**
     * One row per leaderboard entry with a Room-generated id; type, fdow_date and finalized are
     * public vars, while the other five columns are private vals.
     */
    @Entity(tableName = "leaderboard_user")
    class LeaderboardUser(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "id")
        @get:JvmName(name = "getId")
        private val id: Int,

        @ColumnInfo(name = "position")
        @get:JvmName(name = "getPosition")
        private val position: Int,

        @ColumnInfo(name = "name")
        @get:JvmName(name = "getName")
        private val name: String,

        @ColumnInfo(name = "value")
        @get:JvmName(name = "getValue")
        private val value: String,

        @ColumnInfo(name = "the_user")
        @get:JvmName(name = "isTheUser")
        private val theUser: Boolean,


        @get:JvmName(name = "getType")
        @ColumnInfo(name = "type")
        var type: String,

        @ColumnInfo(name = "fdow_date")
        var fdow_date: String,

        @ColumnInfo(name = "finalized")
        var finalized: Boolean


    ) : Parcelable {
        /**
         * Includes the generated id, so two entries with the same content but different ids are
         * unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LeaderboardUser) return false

            if (id != other.id) return false
            if (position != other.position) return false
            if (name != other.name) return false
            if (value != other.value) return false
            if (theUser != other.theUser) return false
            if (type != other.type) return false
            if (fdow_date != other.fdow_date) return false
            if (finalized != other.finalized) return false

            return true
        }

        /**
         * Starts from id and multiplies by 31 before adding each next field; for id 1 and position
         * 2 the running value is 31 * 1 + 2 = 33 before name is added.
         */
        override fun hashCode(): Int {
            var result = id
            result = 31 * result + position
            result = 31 * result + name.hashCode()
            result = 31 * result + value.hashCode()
            result = 31 * result + (if (theUser) 1 else 0)
            result = 31 * result + type.hashCode()
            result = 31 * result + fdow_date.hashCode()
            result = 31 * result + (if (finalized) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "LeaderboardUser(id=$id, position=$position, name=$name, value=$value, theUser=$theUser, type=$type, fdow_date=$fdow_date, finalized=$finalized)"
        }


        /**
         * Android finds a Parcelable's creator through a static field named CREATOR, which naming
         * the companion CREATOR provides.
         */
        companion object CREATOR : Parcelable.Creator<LeaderboardUser> {
            override fun createFromParcel(parcel: Parcel): LeaderboardUser {
                return LeaderboardUser(parcel)
            }

            /**
             * Returns an array of nulls of the requested size for the platform to fill.
             */
            override fun newArray(size: Int): Array<LeaderboardUser?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Reads values in exactly the order writeToParcel writes them; booleans decode any nonzero
         * int as true, and each !! throws if a string came back null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0
        )

        /**
         * Booleans are stored as 1 or 0; any new field must be written here and read back at the
         * same position in the parcel constructor.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(id)
            out.writeInt(position)
            out.writeString(name)
            out.writeString(value)
            out.writeInt(if (theUser) 1 else 0)
            out.writeString(type)
            out.writeString(fdow_date)
            out.writeInt(if (finalized) 1 else 0)
        }

        /**
         * Returns 0 because the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }
    }
}
