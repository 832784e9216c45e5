/*
 * Room database holding the pending_alarm and received_notification tables. It is built lazily as
 * one shared instance, and the two DAO getters give access to each table.
 */
package com.evvolor.notifications.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evvolor.core.Core
import com.evvolor.notifications.model.PendingAlarm
import com.evvolor.notifications.model.ReceivedNotification

@Database(entities = [PendingAlarm::class, ReceivedNotification::class], version = 1, exportSchema = false)
abstract class NotificationsDatabase : RoomDatabase() {

    abstract fun pendingAlarms(): PendingAlarmDao

    abstract fun receivedNotifications(): ReceivedNotificationDao

    companion object {

        @Volatile
        private var INSTANCE: NotificationsDatabase? = null

        /**
         * Double-checked locking keeps this to one build. The volatile read skips the lock once
         * INSTANCE is set. Inside the lock INSTANCE is read again, so two threads racing on the
         * first call don't each build a database. The context defaults to Core.instance.context.
         */
        fun getInstance(context: Context = Core.instance.context): NotificationsDatabase {
            return INSTANCE ?: synchronized(this) {
                var instance = INSTANCE
                if (instance == null) {
                    instance = buildDatabase(context)
                    INSTANCE = instance
                }

                instance!!
            }
        }

        private fun buildDatabase(context: Context): NotificationsDatabase {
            // Uses the application context so the shared instance doesn't hold on to the caller's
            // Activity.
            return Room.databaseBuilder(context.applicationContext,
                                        NotificationsDatabase::class.java,
                                        "notifications_database.db")
                .build()
        }

    }
}
