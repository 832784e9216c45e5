/*
 * Keeps a saved set of streak date keys in shared preferences and adds to it from medication
 * reports made through notifications. addNotificationReportsToStreak loads the stored JSON list
 * into an ordered set and maps each report's reportedFor to a key through the schedule strategy.
 * For each new key it adds the key and writes the whole set back at once.
 */
package com.evvolor.medication.models.gamification

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvolor.core.Core
import com.evvolor.logger.Logger
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.ScheduleType

import java.util.LinkedHashSet

object GamificationManager {

    private const val ACTIVE_MEDICATION_ID = "ACTIVE_MEDICATION_ID"
    private const val MEDICATION_STREAK_SET = "MEDICATION_STREAK_SET"

    private val evvolorPreferences: SharedPreferences = Core.instance.sharedPreferences
    /**
     * Chosen once, when the object is first used, from the stored ACTIVE_MEDICATION_ID value, or 2
     * if that value is absent. Later changes to that preference don't change it.
     */
    private val scheduleStrategy =
        ScheduleType.getStrategy(evvolorPreferences.getInt(ACTIVE_MEDICATION_ID, 2))

    fun addNotificationReportsToStreak(reports: List<MedicationMeasurement>) {
        val streakArray = getStreakArray()
        reports.forEach { report ->
            val reportDate = scheduleStrategy.getMeasurementDateForStreak(report.reportedFor)
            // Stops at the first report whose streak date is already recorded
            if (streakArray.contains(reportDate)) {
                // This returns from the whole method, so all later reports are skipped. With a
                // weekly strategy, two reports in the same week give one key, and the second of
                // them ends the loop.
                return
            }
            addMeasurement(streakArray, report)
        }
    }
    
    private fun getStreakArray(): LinkedHashSet<String> {
        val savedStreak =
            evvolorPreferences.getString(MEDICATION_STREAK_SET, null)
        val listType = object : TypeToken<List<String>>() {}.type
        // Gson returns null when no list was saved, and that case gives an empty set.
        val streakList: List<String>? = Gson().fromJson(savedStreak, listType)

        return if (streakList != null) {
            LinkedHashSet(streakList)
        } else {
            LinkedHashSet<String>()
        }
    }

    private fun saveStreakArray(streakSet: LinkedHashSet<String>) {
        val storeStreak = Gson().toJson(streakSet.toList())
        evvolorPreferences.edit().putString(MEDICATION_STREAK_SET, storeStreak).apply()
    }

    private fun addMeasurement(streakSet: LinkedHashSet<String>, measurement: MedicationMeasurement) {
        streakSet.add(scheduleStrategy.getMeasurementDateForStreak(measurement.reportedFor))
        saveStreakArray(streakSet)
        Logger.d("MedicationGamificationManager", "Adding a report to streak (from notification)")
    }
}
