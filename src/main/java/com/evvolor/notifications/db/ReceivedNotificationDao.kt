/*
 * Room queries over received_notification: a live, newest-first list filtered by type, inserts
 * that overwrite rows with the same id, and updates that set the read flag.
 */
package com.evvolor.notifications.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvolor.notifications.model.ReceivedNotification

@Dao
interface ReceivedNotificationDao {

    /**
     * Returns only rows with show_to_user set and a notificationType in [types]. The LiveData
     * emits again when the table changes.
     */
    @Query("SELECT * FROM received_notification WHERE show_to_user = 1 AND notificationType IN(:types) ORDER BY date DESC")
    fun getReceivedNotifications(types: List<String>): LiveData<List<ReceivedNotification>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReceivedNotifications(schedules: List<ReceivedNotification>)

    @Query("UPDATE received_notification SET isRead = 1 WHERE id = :userId")
    fun markAsRead(userId: Int)

    @Query("UPDATE received_notification SET isRead = 1 WHERE isRead == 0")
    fun markAllAsRead()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addNotification(receivedNotification: ReceivedNotification)
}
