/*
 * Defines the Room database holding the OneTimeMeasurement and Vds tables at schema version 2,
 * kept as one shared instance per process. getInstance builds it lazily on the application
 * context, defaulting to the Core context. The builder registers the migration that adds the vds
 * table when a version 1 file is opened.
 */
package com.evvolor.app.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.evvolor.app.db.dao.OneTimeMeasurementDao
import com.evvolor.app.db.entity.OneTimeMeasurement
import com.evvolor.app.db.entity.Vds
import com.evvolor.core.Core

@Database(
    entities = [OneTimeMeasurement::class, Vds::class],
    version = 2,
    exportSchema = true
)
abstract class EvvolorDB: RoomDatabase() {
    companion object {
        @Volatile
        private var INSTANCE: EvvolorDB? = null

        fun getInstance(context: Context = Core.getInstance().context) =
            INSTANCE ?: synchronized(this) {
                // Checking INSTANCE again inside the lock stops two threads that both saw null
                // from each building a database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context): EvvolorDB {
            return Room.databaseBuilder(
                context.applicationContext,
                EvvolorDB::class.java,
                "clarity_database.db"
            )
            .addMigrations(MIGRATION_1_2)
            .build()
        }

        private val MIGRATION_1_2 =
            object : Migration(1, 2) {
                override fun migrate(_db: SupportSQLiteDatabase) {
                    _db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `vds` (`id` INTEGER NOT NULL, `extended` INTEGER NOT NULL, PRIMARY KEY(`id`))"
                    )
                }
            }
    }

    abstract fun oneTimeMeasurementDao(): OneTimeMeasurementDao
}
