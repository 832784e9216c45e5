/*
 * Looks up the medication call-to-action flag and key for the given measurements, then emits that
 * pair to the LiveData being built.
 */
package com.evvolor.app.domains.weight.model

import androidx.lifecycle.LiveDataScope
import com.evvolor.app.domains.medication.managers.MedicationTOVManager
import com.evvolor.medication.models.MedicationMeasurement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiveDataScope<Pair<Boolean, String?>>.emitTovMedication(measurements: List<MedicationMeasurement>) {
    // The lookup runs on the IO dispatcher, and the result is emitted only after it returns.
    val medicationCta = withContext(Dispatchers.IO) {
        MedicationTOVManager.getMedicationCTA(measurements)
    }
    emit(medicationCta)
}
