package com.evvolor.app.domains.medication.managers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.gamification.DailyMedGamificationStrategy
import com.evvolor.app.domains.medication.model.gamification.MedGamificationStrategy
import com.evvolor.app.domains.medication.model.gamification.WeeklyMedGamificationStrategy
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.logger.Logger
import com.evvolor.medication.models.MedicationMeasurement
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class MedicationGamificationManager {
    private lateinit var strategy: MedGamificationStrategy

    init {
        initGamificationStrategy()
    }

    private fun initGamificationStrategy() {
        // Picked once per instance. A change of active medication takes effect only in a new
        // manager.
        strategy =
            if (MedicationFeatures.getActiveMedicationId() == MedicationData.Wegovy.id) WeeklyMedGamificationStrategy else DailyMedGamificationStrategy
    }

    // This method operate the streak mechanism, with the help of the streak status (set), the measurements and the last accomplished streak.
    fun detectStreak(
        measurements: MutableList<MedicationMeasurement>
    ): Boolean {
        // This must run before getStreakArray() below. That call reads the set again from
        // preferences, so it sees the measurement just added.
        addMeasurementToStreakIfNeeded(measurements)
        // Get report date that is sorted from the older to newest.
        return checkStreak(getStreakArray()) { report ->
            evvolorPreferences.edit().putString(STREAK_COUNT, strategy.getStreakCount()).apply()
            saveLastStreakAccomplished(report)
        }
    }

    // Adding the current measurement to the streak array. (Only if it has a reported status, it's not already in the streak and its date isn't the last accomplished streak date)
    private fun addMeasurementToStreakIfNeeded(measurements: MutableList<MedicationMeasurement>) {
        val streakSet = getStreakArray()

        val currentMeasurement = strategy.getCurrentMeasurement(measurements)

        currentMeasurement?.let {
            if (MedicationsUtils.isReportedStatus(it.status) && !containsMeasurement(
                    streakSet,
                    it
                ) && !isLastStreakAccomplishedOn(it)
            ) {
                addMeasurement(streakSet, it)
            }
        }
    }

    private fun isLastStreakAccomplishedOn(measurement: MedicationMeasurement): Boolean {
        val measurementDate = strategy.getMeasurementDate(measurement.reportedFor)
        // With no saved date, nothing is blocked.
        return evvolorPreferences.getString(LAST_ACCOMPLISHED_STREAK_DATE, null)
            ?.let { it == measurementDate } ?: false
    }

    // This will save last accomplished streak, this will reassurance that the streak will not run twice.
    private fun saveLastStreakAccomplished(date: String) {
        val lastDayAccomplishedStreak = strategy.getMeasurementDate(date)
        evvolorPreferences
            .edit()
            .putString(LAST_ACCOMPLISHED_STREAK_DATE, lastDayAccomplishedStreak)
            .apply()
        Logger.d(
            TAG,
            "Saving last accomplished streak date: $lastDayAccomplishedStreak"
        )
    }

    /**
     * Keeps newStart and everything after it, in insertion order. If newStart is not in the set,
     * the whole streak is cleared.
     */
    private fun updateStreak(streak: LinkedHashSet<String>, newStart: String) {
        val updatedStreak = if (streak.indexOf(newStart) != -1) {
            streak
                .dropWhile { it != newStart }
                .toCollection(LinkedHashSet())
        } else {
            linkedSetOf()
        }
        saveStreakArray(updatedStreak)
        Logger.d(
            TAG,
            "Updating the streak to start from: $newStart"
        )
    }

    private fun resetStreak() {
        saveStreakArray(linkedSetOf())
        Logger.d(TAG, "reset streak")
    }

    private fun containsMeasurement(
        streakArray: LinkedHashSet<String>,
        measurement: MedicationMeasurement
    ): Boolean {
        val key = strategy.getMeasurementDate(measurement.reportedFor)
        return streakArray.contains(key)
    }

    private fun addMeasurement(
        streakSet: LinkedHashSet<String>,
        measurement: MedicationMeasurement
    ) {
        val measurementDate = strategy.getMeasurementDate(measurement.reportedFor)
        streakSet.add(measurementDate)
        saveStreakArray(streakSet)
        Logger.d(
            TAG,
            "New report added the the streak: $measurementDate"
        )
    }

    // The following method checks if there is a gap between the reported days, if there is - breaking the chain and updating the set afterwards.
    private fun checkStreak(
        streak: LinkedHashSet<String>,
        saveLastStreakAccomplishedListener: (report: String) -> Unit
    ): Boolean {
        var res = false

        // Get the size of the set.
        val size = streak.size

        // With fewer entries than a full streak, nothing is changed and the result is false.
        if (size >= strategy.getStreakSize()) {
            // Get the last report date, to check whether it's still within a week's range.
            val lastReport = streak.last()
            // Checking that the last report day is within 7 days from now.
            if (isWithinRange(lastReport, 7)) {
                var previousReport = streak.first() // first reported day in the streak.
                var streakCounter = 1 // Counting the first report.
                // Here we will check the streak rule (the first streak-size reports must be in connection), while, checking on the streakCount
                for (nextReport in streak.drop(1).take(strategy.getStreakSize() - 1)) {
                    val previousWithNext =
                        strategy.isConnected(previousReport, nextReport)
                    if (!previousWithNext) {
                        Logger.d(
                            TAG,
                            "A streak gap was found, between: $previousReport and $nextReport"
                        )
                        // On a gap, everything before nextReport is dropped and no streak is
                        // counted. [d1,d2,d4,d5] becomes [d4,d5].
                        updateStreak(streak, nextReport)

                        return false
                    } else {
                        streakCounter++
                        previousReport = nextReport
                    }
                }
                // Reports beyond the completed streak start the next one. With size 3 and
                // [d1,d2,d3,d4], d4 becomes the new start and [d4] is kept. With exactly
                // [d1,d2,d3] the set is cleared.
                if (streak.drop(streakCounter).isNotEmpty()) {
                    val newStreakStart = streak.drop(streakCounter).first()
                    updateStreak(streak, newStreakStart)
                } else {
                    resetStreak()
                }

                // The streak set is already saved by now. previousReport is the last report of the
                // completed streak, and its date is stored so the same report cannot re-add it.
                saveLastStreakAccomplishedListener.invoke(previousReport)
                res = true
            }
        }
        return res
    }

    private fun isWithinRange(date: String, range: Int): Boolean {
        val diffInMillis = abs(
            Calendar.getInstance().time.time - date.toDate().time
        )
        val daysSince = TimeUnit.MILLISECONDS.toDays(diffInMillis)

        Logger.d(
            TAG,
            "Current date is within a week's range from the last report in streak: " + (daysSince <= range)
        )
        return daysSince <= range
    }

    private fun getStreakArray(): LinkedHashSet<String> {
        val dataList = evvolorPreferences.getString(STREAK_ARRAY, null)
        val type = object : TypeToken<List<String>>() {}.type
        val itemList: List<String>? = Gson().fromJson(dataList, type)

        // A missing key makes Gson return null, which gives an empty set. Duplicate dates
        // collapse, and the saved order is kept.
        return if (itemList != null) LinkedHashSet(itemList) else LinkedHashSet()
    }

    private fun saveStreakArray(updateArray: LinkedHashSet<String>) {
        // Stored as a JSON list so the order survives a reload.
        val dataString = Gson().toJson(updateArray.toList())
        evvolorPreferences.edit().putString(STREAK_ARRAY, dataString).apply()
    }

    companion object {
        private const val TAG = "MedicationGamificationManager"
        private const val STREAK_COUNT = "MEDICATION_STREAK_COUNT"
        private const val LAST_ACCOMPLISHED_STREAK_DATE = "LAST_ACCOMPLISHED_STREAK_DATE"
        private const val STREAK_ARRAY = "MEDICATION_STREAK_SET"
    }
}
