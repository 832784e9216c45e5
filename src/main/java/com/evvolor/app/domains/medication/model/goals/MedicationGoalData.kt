/*
 * Derives goal progress from a possibly null list of measurements and a report cap; a null list
 * counts as zero reports and as not all skipped.
 */
package com.evvolor.app.domains.medication.model.goals

import com.evvolor.medication.models.MedicationMeasurement

data class MedicationGoalData(private val measurements: List<MedicationMeasurement>?,
                         private val maxReportedMeasurements: Int,
                         private val isGoalActive: Boolean?) {

    val reportedMeasurements: Int
        get() = measurements?.size ?: 0
    val maxReports: Int
        get() = maxReportedMeasurements
    fun isGoalActive(): Boolean = (isGoalActive ?: false) && (maxReportedMeasurements > 0)
    /**
     * A cap of 0 with no reports is not complete.
     */
    fun isGoalComplete(): Boolean =
        reportedMeasurements == maxReportedMeasurements && reportedMeasurements > 0
    fun isAllSkipped(): Boolean =
            if (measurements == null) false
                else {
                    // An empty list yields true here, since all holds for no elements.
                    measurements.all { it.status == MedicationMeasurement.Status.Skipped.ordinal }
                }
}
