/*
 * Weekly streak rules: each period is keyed by the start of its week, a streak spans four weeks,
 * and linked periods must start exactly seven days apart.
 */
package com.evvolor.app.domains.medication.model.gamification

import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.app.util.DateUtils
import com.evvolor.medication.models.MedicationMeasurement

object WeeklyMedGamificationStrategy: MedGamificationStrategy {

    override fun getCurrentMeasurement(measurements: List<MedicationMeasurement>): MedicationMeasurement? {
        val definedDate = DateUtils.getStartOfWeekDate()
        // Takes the first measurement dated on or after this week's start, so the list order
        // decides which match wins.
        return measurements.firstOrNull { it.reportedFor.toDate() >= definedDate }
    }

    override fun getMeasurementDate(date: String): String {
        // Turns any date into its week's start, so all measurements in one week share the same
        // key.
        return DateUtils.getStartOfWeekDate(date.toDate()).toServerString()
    }

    override fun getStreakSize(): Int {
        return 4
    }

    override fun getStreakCount(): String {
        return getStreakSize().toString()
    }

    override fun isConnected(d1: String, d2: String, offset: Int): Boolean {
        // The caller's offset is replaced by 7.
        return super.isConnected(d1, d2, 7)
    }

}
