/*
 * Defines how measurements are matched to the current period and linked into streaks; the daily
 * and weekly objects each supply their own period rules.
 */
package com.evvolor.app.domains.medication.model.gamification

import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.medication.models.MedicationMeasurement

import java.util.Calendar

import org.apache.commons.lang3.time.DateUtils

interface MedGamificationStrategy {

    fun getCurrentMeasurement(measurements: List<MedicationMeasurement>): MedicationMeasurement?

    fun getMeasurementDate(date: String): String

    fun getStreakSize(): Int

    fun getStreakCount(): String

    /**
     * Moves d1 forward by offset days and checks whether it falls on the same calendar day as d2,
     * e.g. a Monday plus 7 matches the following Monday.
     */
    fun isConnected(d1: String, d2: String, offset: Int = 0): Boolean {
        val cal = Calendar.getInstance()
        cal.time = d1.toDate()
        cal.add(Calendar.DAY_OF_YEAR, offset)
        return DateUtils.isSameDay(cal.time, d2.toDate())
    }

}
