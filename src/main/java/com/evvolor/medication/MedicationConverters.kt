/*
 * Converts a Medication into the search-item and dosage models. Both conversions take the first
 * available unit, wrapped in EncryptionIntField, or EncryptionIntField(0) when there are no units.
 */
package com.evvolor.medication

import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.encryption.EncryptionIntField
import com.evvolor.logger.Logger
import com.evvolor.medication.models.Medication
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationSearchItem
import java.util.ArrayList
import java.util.Date

private const val TAG = "MedicationConverters"

fun medicationToMedicationSearchItem(medication: Medication): MedicationSearchItem = MedicationSearchItem().apply {
    this.medicationId = medication.medicationId
    this._unitId = medication.availableUnits?.firstOrNull()?.let { EncryptionIntField(it) } ?: EncryptionIntField(0)
    // The dosages come from the first non-null list among the map's values, in map iteration
    // order. Each number goes Float, then String, then Double, so 0.1 becomes 0.1 rather than
    // 0.10000000149.
    this.availableDosages = medication.availableDosage?.values?.firstNotNullOfOrNull { it }?.map { it.toFloat().toString().toDouble() }?.let { ArrayList(it) } //ONLY first unit type is selected for dosage values!
    Logger.d(TAG, "Data from Open Feature: medicationId: ${this.medicationId}")
    Logger.d(TAG, "Data from Open Feature: _unitId: ${medication.availableUnits?.firstOrNull()}")
    Logger.d(TAG, "Data from Open Feature: availableDosages: ${this.availableDosages?.joinToString(", ")}")
}

fun medicationToMedicationDosage(medication: Medication): MedicationDosage = MedicationDosage().apply {
    this.medicationId = medication.medicationId
    // The local update time is set to the current moment, formatted by
    // Utils.convertDateToServerString.
    this.updatedAtLocal = Utils.convertDateToServerString(Date())
    this._unitId = medication.availableUnits?.firstOrNull()?.let{EncryptionIntField(it)} ?: EncryptionIntField(0)
}
