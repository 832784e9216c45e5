/*
 * Writes day activity entities through the DAO of DailyActivityDatabase. A single entity has its
 * totals refreshed and is stored as JSON with a timestamp derived from its date string. Lists have
 * their null entries dropped and are handed to the DAO on an AsyncTask background thread. Both
 * write paths are @Synchronized on the helper instance, so writes through one helper do not
 * overlap.
 */
package com.evvolor.activityrecognition.dailyActivity

import android.os.AsyncTask
import android.util.Log

import com.google.gson.Gson
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.model.DayActivity
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.core.utils.Utils

import java.text.ParseException
import java.util.TimeZone

class DailyActivityDbHelper {

    @Synchronized
    fun insertOrUpdateDayActivity(dayActivityEntity: DayActivityEntity) {
        val dao = DailyActivityDatabase.getInstance().dailyActivity()
        val date: String?
        val json: String
        // Refreshing and serializing under the entity's lock makes the stored JSON one consistent
        // snapshot.
        synchronized(dayActivityEntity) {
            dayActivityEntity.invalidateDuration()
            dayActivityEntity.invalidateContinuities()
            dayActivityEntity.invalidateSteps()
            val gson = Gson()
            date = dayActivityEntity.date
            json = gson.toJson(dayActivityEntity)
        }

        try {
            val parsedDateTime = Utils.dateFormatterServer.parse(date).time
            // Subtracts the default zone's offset at that instant; in a zone at UTC+2, a parsed
            // value t is stored as t minus 7,200,000 ms.
            val localTimestamp = parsedDateTime - TimeZone.getDefault().getOffset(parsedDateTime)
            dao.insertWithOnConflict(
                DayActivity(
                    localTimestamp, date!!, json, 0
                )
            )
        } catch (e: ParseException) {
            // A date that the server format cannot parse is printed, and nothing is inserted.
            e.printStackTrace()
        }

    }

    fun addDaysActivity(days_activity: List<DayActivityEntity?>) {
        object : AsyncTask<List<DayActivityEntity?>, Void, Void>() {

            override fun doInBackground(vararg lists: List<DayActivityEntity?>?): Void? {
                val daysActivity = lists[0]
                if (daysActivity != null) {
                    val tmp = ArrayList<DayActivityEntity>()
                    for (item in daysActivity) {
                        if (item != null)
                            tmp.add(item)
                    }
                    addDaysActivityInner(tmp)
                }
                return null
            }
        }.execute(days_activity)
    }

    @Synchronized
    private fun addDaysActivityInner(daysActivity: MutableList<DayActivityEntity>) {
        // The logged size is counted after the null entries have been removed.
        Log.d("DailyActivityDbHelper", "addDaysActivity() original size:" + daysActivity.size)
        val dao = DailyActivityDatabase.getInstance().dailyActivity()
        dao.addDaysActivity(daysActivity)
    }
}
