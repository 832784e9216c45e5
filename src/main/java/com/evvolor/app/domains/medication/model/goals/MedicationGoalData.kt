package com.evvolor.app.domains.medication.model.goals

import com.evvolor.medication.models.MedicationMeasurement

data class MedicationGoalData(private val reportedMeasurements: List<MedicationMeasurement>?,
                         private val maxReportedMeasurements: Int,
                         private val isGoalActive: Boolean?) {

    fun getReportedMeasurements(): Int = reportedMeasurements?.size ?: 0
    val maxReports: Int
        get() = maxReportedMeasurements
    /**
     * A null flag counts as inactive, and a zero maximum disables the goal even when the flag is
     * true.
     */
    fun isGoalActive(): Boolean = (isGoalActive ?: false) && (maxReportedMeasurements > 0)
    val isGoalComplete: Boolean
        get() = getReportedMeasurements() == maxReportedMeasurements && getReportedMeasurements() > 0
    val isAllSkipped: Boolean
        get() =
            if (reportedMeasurements == null) false
                else {
                    // Status is compared by ordinal. An empty, non-null list yields true because
                    // all() on no elements is true.
                    reportedMeasurements.all { it.status == MedicationMeasurement.Status.Skipped.ordinal }
                }
}
