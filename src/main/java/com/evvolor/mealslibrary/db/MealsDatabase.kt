/*
 * Defines the Room database holding the meal, menu, schedule and goal tables at schema version 3,
 * and hands out one shared instance of it. Callers reach the meals, schedule and goal DAOs through
 * getInstance, which builds the database on first use. By default it uses the context held by
 * Core. The two migrations bring a version 1 or version 2 file forward, and each adds one column
 * to the meals table.
 */
package com.evvolor.mealslibrary.db

import android.content.Context
import android.database.sqlite.SQLiteException

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.evvolor.core.Core
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal
import com.evvolor.mealslibrary.models.MealSchedule
import com.evvolor.mealslibrary.models.ReportedMeal
import com.evvolor.mealslibrary.models.menu.DrinkMenu
import com.evvolor.mealslibrary.models.menu.DrinkMenuAdded
import com.evvolor.mealslibrary.models.menu.MealMenu
import com.evvolor.mealslibrary.models.menu.MealMenuAdded
import com.evvolor.mealslibrary.models.menu.ReportedMealMenu

/**
 * Version 3: DB foodie image field added
 */
@Database(
    entities = [MealMenu::class, MealMenuAdded::class, DrinkMenu::class, DrinkMenuAdded::class,
        MealSchedule::class, ReportedMeal::class, ReportedMealMenu::class, Meal::class, MealGoal::class],
    version = 3, exportSchema = false)
abstract class MealsDatabase : RoomDatabase() {

    abstract val mealsScheduleDao: MealsScheduleDao

    abstract val mealsDao: MealsDao

    abstract val mealsGoalsDao: MealsGoalDao

    companion object {

        // Singleton prevents multiple instances of database opening at the same time.
        @Volatile
        private var instance: MealsDatabase? = null

        // DB instance
        fun getInstance(context: Context = Core.instance.context): MealsDatabase {
            // Fast path: it reads the volatile field once without locking, so once the database is
            // built, callers skip the synchronized block.
            val tempInstance = instance
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // Checked again under the lock because another thread may have built the database
                // while this one waited.
                instance?.let {
                    return it
                }
                val db = buildDatabase(context)
                instance = db
                return db
            }
        }

        // Building DB
        private fun buildDatabase(context: Context): MealsDatabase {
            // Uses the application context so the singleton does not keep an activity or other
            // short-lived context alive.
            return Room.databaseBuilder(context.applicationContext, MealsDatabase::class.java, "meals_database.db")
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .build()
        }

        // Migrations
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get 2 as their food_library_source value.
                database.execSQL("ALTER TABLE meals ADD COLUMN food_library_source INTEGER NOT NULL DEFAULT 2")
            }
        }
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger.d("Meals database", "meals table performing migration - ADD COLUMN 'foodie_image'")
                try {
                    // A SQLiteException here, such as when the column already exists, is logged
                    // and swallowed, so the migration still completes.
                    database.execSQL("ALTER TABLE meals ADD COLUMN 'foodie_image' TEXT")
                } catch (e: SQLiteException) {
                    Logger.e("Meals database", e.stackTraceToString())
                }
            }
        }
    }
}
