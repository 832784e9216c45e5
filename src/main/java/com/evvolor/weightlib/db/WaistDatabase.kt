/*
 * Holds the one Room database for waist measurements, built lazily and shared across the process.
 * Callers get it through getInstance and reach rows only through the waistHistory DAO.
 */
package com.evvolor.weightlib.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evvolor.core.Core
import com.evvolor.weightlib.model.MeasureWaist

@Database(entities = [MeasureWaist::class], version = 1, exportSchema = false)
abstract class WaistDatabase : RoomDatabase() {
    companion object {

        /**
         * Volatile makes a database built on one thread visible to the unlocked read in
         * getInstance on another thread.
         */
        @Volatile
        private var INSTANCE: WaistDatabase? = null

        /**
         * The first read is the lock-free fast path. The second read inside synchronized keeps two
         * threads that both saw null from building two databases, and the context is used only on
         * that first build.
         */
        fun getInstance(context: Context = Core.instance.context): WaistDatabase =
                INSTANCE
                        ?: synchronized(this) {
                            INSTANCE
                                    ?: buildDatabase(context)
                                            .also { INSTANCE = it }
                        }

        private fun buildDatabase(context: Context): WaistDatabase =
                Room.databaseBuilder(context.applicationContext,
                        WaistDatabase::class.java,
                        "waist_database.db")
                        .build()
    }

    abstract fun waistHistory(): WaistHistoryDao
}
