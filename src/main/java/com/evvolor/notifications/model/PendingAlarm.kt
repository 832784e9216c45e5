/*
 * Room entity for a scheduled alarm. Gson fills it through the matching serialized names, and it
 * is written to and read from a Parcel field by field.
 */
package com.evvolor.notifications.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.SerializedName

/**
 * Rows are identified by name plus schedule_time, not alarm_id. Two rows may share an alarm_id,
 * and deleteAlarmById removes all of them.
 */
@Entity(tableName = "pending_alarm",
        primaryKeys = ["name", "schedule_time"])
data class PendingAlarm(@SerializedName("alarm_id") @ColumnInfo(name = "alarm_id") val alarmId: Int,
                        @SerializedName("alarm_type") @ColumnInfo(name = "alarm_type") val alarmType: String,
                        @SerializedName("schedule_time") @ColumnInfo(name = "schedule_time") val scheduleTime: Long,
                        @SerializedName("name") @ColumnInfo(name = "name") val name: String,
                        @SerializedName("notification_info") @ColumnInfo(name = "notification_info") var notificationInfo: String) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel stores no field names, so this order must match the reads in createFromParcel
     * exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(alarmId)
        out.writeString(alarmType)
        out.writeLong(scheduleTime)
        out.writeString(name)
        out.writeString(notificationInfo)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PendingAlarm> = object : Parcelable.Creator<PendingAlarm> {
            override fun createFromParcel(inParcel: Parcel): PendingAlarm {
                // Reads in write order: int, string, long, string, string.
                return PendingAlarm(inParcel.readInt(), inParcel.readString(), inParcel.readLong(), inParcel.readString(),
                                    inParcel.readString())
            }

            override fun newArray(size: Int): Array<PendingAlarm?> {
                return arrayOfNulls(size)
            }
        }
    }
}
