/*
 * Declares the Room database file days_activity.db at schema version 3, holding day activities,
 * manual activity configurations, week plans and week items, and hands out one shared instance.
 * getInstance builds it lazily with double-checked locking. INSTANCE is volatile and read without
 * a lock, and it is checked again inside synchronized before building, so concurrent first calls
 * create a single database. The builder registers the migration from version 2 to 3, which creates
 * the version 3 tables and copies rows from the older days_activity table.
 */
package com.evvolor.activityrecognition.dailyActivity.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.evvolor.activityrecognition.dailyActivity.model.DayActivity
import com.evvolor.activityrecognition.dailyActivity.model.ManualActivityConfiguration
import com.evvolor.activityrecognition.dailyActivity.model.WeekItem
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.core.Core

@Database(
    entities = [
        (DayActivity::class),
        (ManualActivityConfiguration::class),
        (WeekPlan::class),
        (WeekItem::class)
    ],
    exportSchema = false,
    version = 3
)
abstract class DailyActivityDatabase : RoomDatabase() {

    abstract fun dailyActivity(): DailyActivityDao

    abstract fun manualActivityConfigurations(): ManualActivityConfigurationDao

    abstract fun weekActivityDao(): WeekActivityDao

    companion object {

        @Volatile
        private var INSTANCE: DailyActivityDatabase? = null

        @JvmStatic
        @JvmOverloads
        fun getInstance(context: Context = Core.getInstance().context): DailyActivityDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        /**
         * The tables must be created exactly as Room expects for the entities, or schema
         * validation fails after the upgrade.
         */
        private val MIGRATION_2_3: Migration = object : Migration(2,3) {
            override fun migrate(_db: SupportSQLiteDatabase) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `day_activity` (`epoch_time` INTEGER NOT NULL, `date` TEXT NOT NULL, `value` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_day_activity_epoch_time` ON `day_activity` (`epoch_time`)")
                // The old date column becomes epoch_time. The new date is cut from the JSON text:
                // INSTR finds the 6-character "date" key, +8 also skips two more characters, which
                // are the colon and opening quote in compact JSON, and the next 10 characters are
                // taken.
                _db.execSQL("INSERT INTO day_activity(epoch_time, date, value) SELECT date, SUBSTR(value,  INSTR(value, '\"date\"')+8, 10), value FROM days_activity")

                // These tables are created empty. Their rows come later from inserts, not from the
                // old data.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `manual_activity_configuration` (`activity_type_id` INTEGER NOT NULL, `activity_effort_id` INTEGER NOT NULL, `min_duration_to_consider` INTEGER NOT NULL, `steps_per_minute` INTEGER NOT NULL, PRIMARY KEY(`activity_type_id`, `activity_effort_id`))")
                _db.execSQL("CREATE TABLE IF NOT EXISTS `week_plan` (`start` TEXT NOT NULL, `end` TEXT, `goal` INTEGER NOT NULL, `first_week_goal` INTEGER NOT NULL, `week` INTEGER NOT NULL, `activity_type` INTEGER NOT NULL, `dailyContinuityLengthGoal` INTEGER NOT NULL, `dailyContinuityFrequencyGoal` INTEGER NOT NULL, `program` INTEGER NOT NULL, `targetDailyGoalMet` INTEGER NOT NULL, PRIMARY KEY(`start`))")
                _db.execSQL("CREATE TABLE IF NOT EXISTS `week_item` (`start` TEXT NOT NULL, `end` TEXT, `firstWeekGoal` INTEGER NOT NULL, `goal` INTEGER NOT NULL, `week` INTEGER NOT NULL, `program` INTEGER NOT NULL, `continuity_goal` INTEGER NOT NULL, `continuity_frequency` INTEGER NOT NULL, `week_active_minutes` INTEGER NOT NULL, `week_days_met_goal` INTEGER NOT NULL, `targetDailyGoalMet` INTEGER NOT NULL, PRIMARY KEY(`start`))")

            }
        }

        /**
         * Only the 2-to-3 migration is registered. Any other version change has no migration path
         * here.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext,
                DailyActivityDatabase::class.java, "days_activity.db")
                .addMigrations(MIGRATION_2_3)
                .build()
    }
}
