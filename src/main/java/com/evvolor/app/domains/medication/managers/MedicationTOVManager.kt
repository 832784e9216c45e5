/*
 * Chooses a daily or weekly strategy from the stored medication schedule type and forwards
 * date-range, call-to-action and tip requests to it. The strategy is picked when the object is
 * first used and kept in a private field. updateStrategy must be called after the schedule type
 * changes, or later calls keep using the old strategy.
 */
package com.evvolor.app.domains.medication.managers

import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.tov.DailyMedicationTOVStrategy
import com.evvolor.app.domains.medication.model.tov.MedicationTOVStrategy
import com.evvolor.app.domains.medication.model.tov.WeeklyMedicationTOVStrategy
import com.evvolor.app.view.tov.TovModel
import com.evvolor.medication.goals.models.MedicationAchievedGoals
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.ScheduleType

object MedicationTOVManager {
    /**
     * Null for any schedule type other than daily or weekly; each public method then returns its
     * fallback.
     */
    private var tovStrategy: MedicationTOVStrategy? = null

    init {
        tovStrategy = getTOVStrategy()
    }

    private fun getTOVStrategy(): MedicationTOVStrategy? {
        val type = MedicationData.getMedicationScheduleType()
        val strategy = when (type) {
            ScheduleType.Daily -> DailyMedicationTOVStrategy
            ScheduleType.Weekly -> WeeklyMedicationTOVStrategy
            else -> null
        }
        return strategy
    }

    /**
     * Update the strategy according to the medication schedule type - call this after changing the medication data(ids and types)
     */
    fun updateStrategy() {
        tovStrategy = getTOVStrategy()
    }

    fun getDatesRange(date: String): Pair<String, String> {
        // With no strategy the range collapses to the given date alone, so d gives (d, d).
        return tovStrategy?.getQueryDatesRange(date) ?: date to date
    }

    fun getMedicationCTA(measurements: List<MedicationMeasurement>?): Pair<Boolean, String?> {
        // Fallback without a strategy: false with no text.
        return tovStrategy?.getMedicationCTA(measurements) ?: (false to null)
    }

    fun getTovTip(userGoals: MedicationUserGoals?, achievedGoals: MedicationAchievedGoals?, measurements: List<MedicationMeasurement>): TovModel? {
        // Null when no strategy is set.
        return tovStrategy?.getTovTip(userGoals, achievedGoals, measurements)
    }

    fun getTovCTA(measurements: List<MedicationMeasurement>): TovModel? {
        return tovStrategy?.getTovCTA(measurements)
    }
}
