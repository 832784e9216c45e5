/*
 * Builds and hands out one shared Room database holding the medication tables and exposing
 * MedicationDao. getInstance creates it under a lock on first use, defaulting to the Core context,
 * and later calls return the cached instance. Opening an older file runs the 1→2, 2→3 and 3→4
 * migrations in turn. Each migration adds a column, bringing the schema to version 4.
 */
package com.evvolor.medication.db

import android.content.Context
import android.database.sqlite.SQLiteException

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.evvolor.core.Core
import com.evvolor.logger.Logger
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.Medication
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.MedicationSearchItem

/**
 * Medications Database
 */
@Database(entities = [Medication::class, MedicationDosage::class, MedicationSearchItem::class, MedicationMeasurement::class,
                        MedicationSchedule::class, MedicationUserGoals::class, MedicationAchievedGoals::class],
                        version = 4,
                        exportSchema = false)
abstract class MedicationsDatabase : RoomDatabase(){

    abstract fun medications(): MedicationDao

    companion object {

        /**
         * Volatile makes a write of INSTANCE by one thread visible to threads reading it outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: MedicationsDatabase? = null

        /**
         * Returns the database instance.
         */
        fun getInstance(context: Context = Core.getInstance().context): MedicationsDatabase =
            INSTANCE
                ?: synchronized(this){
                    // INSTANCE is checked again inside the lock, so two threads that both saw null
                    // do not build two databases.
                    val instance = INSTANCE ?: buildDatabase(
                        context
                    )
                    INSTANCE = instance
                    instance
                }

        /**
         * applicationContext keeps the singleton from holding an activity or service. The three
         * migrations are chained, so a version 1 file runs all of them in order.
         */
        private fun buildDatabase(context: Context): MedicationsDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                MedicationsDatabase::class.java,
                "medications_database.db"
            ).addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .build()

        /**
         * Adds a nullable server_id column, so existing measurements get NULL and
         * upsertMeasurement falls back to the primary key for them.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger.d("MedicationsDatabase", "medication_measurement_v2 table performing migration - ADD COLUMN 'server_id'")
                database.execSQL("ALTER TABLE medication_measurement_v2 ADD COLUMN 'server_id' INTEGER")
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger.d("MedicationsDatabase", "search_medications_v2 table performing migration - ADD COLUMN 'available_dosages'")
                // If the column already exists, ALTER TABLE raises SQLiteException. The exception
                // is logged and the migration still completes, so the version moves to 3.
                try {
                    database.execSQL("ALTER TABLE search_medications_v2 ADD COLUMN 'available_dosages' TEXT")
                }
                catch (e: SQLiteException) {
                    Logger.e("MedicationsDatabase", e.stackTraceToString())
                }
            }
        }

        /**
         * Same pattern as MIGRATION_2_3, this time for one_time_schedule_date_update, which
         * updateMeasurementByServerID writes.
         */
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger.d("MedicationsDatabase", "medication_measurement_v2 table performing migration - ADD COLUMN 'one_time_schedule_date_update'")
                try {
                    database.execSQL("ALTER TABLE medication_measurement_v2 ADD COLUMN 'one_time_schedule_date_update' TEXT")
                }
                catch (e: SQLiteException) {
                    Logger.e("MedicationsDatabase", e.stackTraceToString())
                }
            }
        }

    }
}
