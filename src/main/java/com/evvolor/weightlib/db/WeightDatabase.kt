/*
 * Builds the shared Room database for weight measurements and weight goals, created once per
 * process with the same double-checked pattern as the waist database. When the database file is
 * first created, a callback copies the weight list kept as JSON in the obscured preferences into
 * the new table on an IO thread. Every open then sets a flag in the plain preferences if it is not
 * already set.
 */
package com.evvolor.weightlib.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.logger.Logger
import com.evvolor.weightlib.UserExtraData
import com.evvolor.weightlib.model.MeasureWeight
import com.evvolor.weightlib.model.WeightGoal
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

@Database(entities = [MeasureWeight::class, WeightGoal::class], version = 1, exportSchema = false)
abstract class WeightDatabase : RoomDatabase() {
    companion object {
        @Volatile
        private var INSTANCE: WeightDatabase? = null

        fun getInstance(context: Context = Core.instance.context): WeightDatabase =
                INSTANCE
                        ?: synchronized(this) {
                            INSTANCE
                                    ?: buildDatabase(context).also { INSTANCE = it }
                        }

        private fun buildDatabase(context: Context): WeightDatabase =
                Room.databaseBuilder(context.applicationContext,
                        WeightDatabase::class.java,
                        "weight_database.db")
                        .addCallback(callback)
                        .build()


        /**
         * Room runs onCreate only when the database file does not exist yet, and runs onOpen on
         * every open, including the first.
         */
        private val callback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Copy the weight history kept in the user preferences into the new database
                Completable.fromAction {
                    Logger.d("WeightDatabase", "start migrate weight history")
                    val weightObj = Core.instance.obscuredSharedPreferences.getString("UserEvvolor", null)
                    // A missing preference gives null JSON, which Gson turns into null, so the
                    // safe call yields null and the copy is skipped.
                    val weightList = Gson().fromJson(weightObj, UserExtraData::class.java)?.weights

                    if (weightList != null) {
                        Logger.d("WeightDatabase", "weight history size = ${weightList.size}")

                        // Because of REPLACE, entries in the old list that share a measure_date
                        // leave only the last one in the table.
                        WeightDatabase.getInstance().weightHistory().insert(weightList)
                    } else
                        Logger.d("WeightDatabase", "weight history is null")

                    Logger.d("WeightDatabase", "end migrate weight history")
                }
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, { e -> Logger.d("WeightDatabase", "migrate weight history failed: ${e.message}") })
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)

                // The flag is written only on an open that finds it unset, and later opens leave
                // it alone.
                if (!Core.instance.sharedPreferences.getBoolean("weight_db_migrate", false))
                    Core.instance.sharedPreferences.edit().putBoolean("weight_db_migrate", true).apply()

            }
        }
    }

    abstract fun weightHistory(): WeightHistoryDao
    abstract fun weightGoal(): WeightGoalDao

}
