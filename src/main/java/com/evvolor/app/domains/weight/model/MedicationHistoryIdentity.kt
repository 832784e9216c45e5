/*
 * Passes a medication measurement list through unchanged and returns the same list instance it
 * receives.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.medication.models.MedicationMeasurement

internal object MedicationHistoryIdentity : (List<MedicationMeasurement>) -> List<MedicationMeasurement> {

    override fun invoke(it: List<MedicationMeasurement>): List<MedicationMeasurement> {
        return it
    }

}
