/*
 * Provides one process-wide Room database holding the wake_up_times table. getInstance builds it
 * lazily with double-checked locking: the volatile field is read without a lock, and only when it
 * is null does the synchronized block check again and build.
 */
package com.evvolor.wakeuptimes.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evvolor.core.Core

@Database(
    entities = [WakeUpTimes::class],
    version = 1,
    exportSchema = false
)
abstract class WakeUpDB : RoomDatabase() {
    abstract fun wakeUpDao(): WakeUpDao

    companion object {
        @Volatile
        private var INSTANCE: WakeUpDB? = null

        /**
         * The default context comes from Core, so callers without a Context can still open the
         * database.
         */
        fun getInstance(context: Context = Core.getInstance().context): WakeUpDB =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: buildDatabase(context).also {
                        INSTANCE = it
                    }
            }

        /**
         * applicationContext keeps the singleton from holding a shorter-lived Context.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext, WakeUpDB::class.java, "wake_up_database.db")
                .build()
    }
}
