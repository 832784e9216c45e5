/*
 * Carries the chosen medication, schedule, time and dosage for a switch.
 */
package com.evvolor.app.domains.medication.model.switchmed

data class SwitchMedicationData(val medicationID: Int?, private val oldMedicationID: Int, val weekdays: List<Int>?, val time: String, val dosage: Float) {
}
