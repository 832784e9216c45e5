/*
 * Sets the contract the daily and weekly medication strategies share: a tip, an optional call to
 * action, a medication CTA flag with an optional key, and a query range that by default starts and
 * ends on the given date.
 */
package com.evvolor.app.domains.medication.model.tov

import com.evvolor.app.view.tov.TovModel
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.MedicationMeasurement

interface MedicationTOVStrategy {

    fun getTovCTA(measurements: List<MedicationMeasurement>): TovModel?
    fun getTovTip(
        medicationGoal: MedicationUserGoals?,
        achievedGoal: MedicationAchievedGoals?,
        measurements: List<MedicationMeasurement>,
    ): TovModel

    fun getQueryDatesRange(date: String): Pair<String, String> {
        return Pair(date, date)
    }

    fun getMedicationCTA(list: List<MedicationMeasurement>?): Pair<Boolean, String?>
}
