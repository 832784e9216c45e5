/*
 * Stores a reported meal as a Room row and passes it between Android components as a Parcel.
 * Constructor properties serve as both columns and Gson fields, though some column and JSON names
 * differ, such as hunger and hunger_id. The plain latitude and longitude doubles are excluded from
 * Room and from the Parcel, so a parceled copy carries them as 0.0.
 */
package com.evvolor.mealslibrary.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Room generates _id when the stored value is 0 and fills synced with 1 for rows inserted without
 * it; the latitude and longitude columns hold the encrypt_ strings, not the doubles below.
 */
@Entity(tableName = "reported_meals")
data class ReportedMeal(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") @SerializedName("_id") var id: Int = 0,
        @ColumnInfo(name = "server_id") @SerializedName("server_id") var serverId: Int? = 0,
        @ColumnInfo(name = "date") @SerializedName("date") var date: String? = null,
        @ColumnInfo(name = "reported_at") @SerializedName("reported_at") var reportedAt: String? = null,
        @ColumnInfo(name = "reported_for") @SerializedName("reported_for") var reportedFor: String? = null,
        @ColumnInfo(name = "type") @SerializedName("type") var type: Int = 0,
        @ColumnInfo(name = "size") @SerializedName("size") var size: Int = 0,
        @ColumnInfo(name = "healthiness") @SerializedName("healthiness") var healthiness: Int = 0,
        @ColumnInfo(name = "hunger") @SerializedName("hunger_id") var hunger: Int = 0,
        @ColumnInfo(name = "leaderboard_scores_to_add") @SerializedName("meals_leaderboard_scores_to_add") var leaderboardScoresToAdd: Int = 0,
        @ColumnInfo(name = "leaderboard_bonus_scores_to_add") @SerializedName("meals_leaderboard_bonus_scores_to_add") var leaderboardBonusScoresToAdd: Int = 0,
        @ColumnInfo(name = "latitude") @SerializedName("encrypt_latitude") var encryptLatitude: String? = null,
        @ColumnInfo(name = "longitude") @SerializedName("encrypt_longitude") var encryptLongitude: String? = null,
        @ColumnInfo(defaultValue = "1", name = "synced") @SerializedName("synced") var synced: Int = 1
) : Parcelable {

    // Ignored by Room and never parceled, so this value lives only in memory and in Gson JSON.
    @Ignore @SerializedName("latitude") var latitude: Double = 0.0

    @Ignore @SerializedName("longitude") var longitude: Double = 0.0

    // Every write here has a matching read in CREATOR at the same position, so adding a field
    // means changing both, or every later field shifts.
    override fun writeToParcel(out: Parcel, typeFlags: Int) {
        out.writeInt(id)
        // A presence flag precedes the nullable server id
        val serverId = this.serverId
        if (serverId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(serverId)
        }
        out.writeString(date)
        out.writeString(reportedAt)
        out.writeString(reportedFor)
        out.writeInt(type)
        out.writeInt(size)
        out.writeInt(healthiness)
        out.writeInt(hunger)
        out.writeInt(leaderboardScoresToAdd)
        out.writeInt(leaderboardBonusScoresToAdd)
        out.writeString(encryptLatitude)
        out.writeString(encryptLongitude)
        out.writeInt(synced)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ReportedMeal> = object : Parcelable.Creator<ReportedMeal> {
            // Arguments follow constructor order; the second reads the presence flag and only then
            // the server id, so a null id consumes one int and a present one consumes two.
            override fun createFromParcel(source: Parcel) = ReportedMeal(
                    source.readInt(),
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<ReportedMeal>(size)
        }

    }
}
