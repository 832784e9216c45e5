/*
 * Builds the Room database file as one process-wide instance that serves BgmDao. It registers the
 * single schema migration from version 1 to 2. getInstance creates the database lazily under a
 * lock, and callers reach measurements only through bgmMeasurements().
 */
package com.evvolor.bgm.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.core.Core
import com.evvolor.logger.Logger

@Database(
    entities = [BgmMeasurement::class],
    version = 2,
    exportSchema = true
)
abstract class BgmDatabase : RoomDatabase() {
    companion object {
        /**
         * Volatile makes a write from one thread visible to threads reading INSTANCE outside the
         * synchronized block.
         */
        @Volatile
        private var INSTANCE: BgmDatabase? = null

        /**
         * Rebuilds the table so that client_id becomes an AUTOINCREMENT primary key. The first
         * CREATE IF NOT EXISTS does nothing when the old table exists, but it gives the copy, DROP
         * and RENAME steps below a table to work on when it does not.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2){
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger.d("BgmDatabase",
                    "bgm_measurements table performing migration")
                // Create the new table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS bgm_measurements (" +
                            "id INTEGER NOT NULL, " +
                            "client_id INTEGER NOT NULL, " +
                            "bgm_measure TEXT NOT NULL, " +
                            "measure_time TEXT NOT NULL, " +
                            "measure_type INTEGER NOT NULL, " +
                            "external_id INTEGER, " +
                            "paired_device TEXT, " +
                            "is_manual INTEGER NOT NULL, " +
                            "created_at TEXT, " +
                            "updated_at TEXT, " +
                            "PRIMARY KEY(client_id)" +
                            ")"
                )

                // Copy the data from the old table to the new one and change the default value to null
                database.execSQL(
                    "CREATE TABLE bgm_measurements_temp (" +
                            "id INTEGER NOT NULL, " +
                            "client_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "bgm_measure TEXT NOT NULL, " +
                            "measure_time TEXT NOT NULL, " +
                            "measure_type INTEGER NOT NULL, " +
                            "external_id INTEGER, " +
                            "paired_device TEXT, " +
                            "is_manual INTEGER NOT NULL, " +
                            "created_at TEXT, " +
                            "updated_at TEXT" +
                            ")"
                )
                // Columns are listed in the same order as the temp table, so values are copied by
                // position.
                database.execSQL(
                    "INSERT INTO bgm_measurements_temp " +
                            "SELECT id, client_id, bgm_measure, measure_time, measure_type, external_id, paired_device, is_manual, created_at, updated_at " +
                            "FROM bgm_measurements"
                )
                // Turns the -1 marker into NULL, which matches the nullable externalId field, for
                // example a stored -1 becomes NULL.
                database.execSQL(
                    "UPDATE bgm_measurements_temp SET external_id = NULL " +
                            "WHERE external_id = -1"
                )
                // The old table has to be dropped before the rename, because the new name would
                // otherwise already be taken.
                database.execSQL("DROP TABLE bgm_measurements")
                database.execSQL("ALTER TABLE bgm_measurements_temp RENAME TO bgm_measurements")
            }
        }
        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both saw null from each building a database. The context defaults to
         * Core.instance.context.
         */
        fun getInstance(context: Context = Core.instance.context): BgmDatabase {
            return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
                }
        }

        /**
         * Uses the application context so the singleton holds no shorter-lived context. Only the
         * 1→2 migration is registered, so other version jumps are not covered by a migration here.
         */
        private fun buildDatabase(context: Context): BgmDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                BgmDatabase::class.java,
                "bgm_database.db"
            ).addMigrations(MIGRATION_1_2).build()
        }
    }

    abstract fun bgmMeasurements(): BgmDao
}
