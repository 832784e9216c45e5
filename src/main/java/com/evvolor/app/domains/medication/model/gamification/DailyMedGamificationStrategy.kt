/*
 * Daily streak rules: today's measurement is the one whose reportedFor equals today's server date
 * string, dates pass through unchanged, and linked entries must be one day apart.
 */
package com.evvolor.app.domains.medication.model.gamification

import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.medication.models.MedicationMeasurement

import java.util.Date

object DailyMedGamificationStrategy: MedGamificationStrategy {

    override fun getCurrentMeasurement(measurements: List<MedicationMeasurement>): MedicationMeasurement? {
        return measurements.firstOrNull { it.reportedFor == Date().toServerString() }
    }

    override fun getMeasurementDate(date: String): String {
        return date
    }

    override fun getStreakSize(): Int {
        return 14
    }

    override fun getStreakCount(): String {
        // 14 / 7 gives "2".
        return (getStreakSize() / 7).toString()
    }

    override fun isConnected(d1: String, d2: String, offset: Int): Boolean {
        // The caller's offset is ignored and one day is always used.
        return super.isConnected(d1, d2, 1)
    }

}
