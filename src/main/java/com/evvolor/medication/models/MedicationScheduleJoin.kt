/*
 * A Room query result that embeds one medication and loads every schedule and dosage row whose
 * medication_id matches it.
 */
package com.evvolor.medication.models

import androidx.room.Embedded
import androidx.room.Relation

class MedicationScheduleJoin {

    @Relation(parentColumn = "medication_id", entityColumn = "medication_id")
    var schedules: List<MedicationSchedule>? = null

    @Relation(parentColumn = "medication_id", entityColumn = "medication_id")
    private var dosages: List<MedicationDosage>? = null

    @Embedded
    var medication: MedicationSearchItem? = null

    /**
     * Exposes only the first matching dosage, or null when none were loaded.
     */
    val dosage: MedicationDosage?
        get() = dosages?.firstOrNull()

    fun setDosages(value: List<MedicationDosage>?) {
        dosages = value
    }
}
