/*
 * Room entity for a notification the user received, keyed by id. It carries a read flag and a
 * show_to_user flag that ReceivedNotificationDao filters and updates. Gson fills it through the
 * serialized names, and a Parcel copies it field by field.
 */
package com.evvolor.notifications.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.SerializedName

@Entity(tableName = "received_notification", primaryKeys = ["id"])
data class ReceivedNotification(@SerializedName("id") @ColumnInfo(name = "id") val id: Int,
                                @SerializedName("date") @ColumnInfo(name = "date") val date: Long,
                                @SerializedName("title") @ColumnInfo(name = "title") val title: String,
                                @SerializedName("message") @ColumnInfo(name = "message") val message: String,
                                @SerializedName("like") @ColumnInfo(name = "like") val like: String,
                                @SerializedName("notificationType") @ColumnInfo(name = "notificationType") var notificationTypeStr: String?,
                                @SerializedName("isRead") @ColumnInfo(name = "isRead") var isRead: Boolean,
                                @SerializedName("show_to_user") @ColumnInfo(name = "show_to_user") val showToUser: Boolean)
    : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            writeLong(date)
            writeString(title)
            writeString(message)
            writeString(like)
            writeString(notificationTypeStr)
            // Booleans cross the Parcel as ints, 1 for true. createFromParcel treats any non-zero
            // value as true.
            writeInt(if (isRead) 1 else 0)
            writeInt(if (showToUser) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceivedNotification> = object : Parcelable.Creator<ReceivedNotification> {
            // Reads in the order writeToParcel wrote: int, long, four strings, then the two flags.
            override fun createFromParcel(source: Parcel): ReceivedNotification = with(source) {
                ReceivedNotification(readInt(),
                                     readLong(),
                                     readString(),
                                     readString(),
                                     readString(),
                                     readString(),
                                     readInt() != 0,
                                     readInt() != 0)
            }

            override fun newArray(size: Int): Array<ReceivedNotification?> = arrayOfNulls(size)
        }
    }
}
