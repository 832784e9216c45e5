package com.evvolor.app.domains.weight.model

import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.activity.model.getCTAType
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightTOVTypeContent

/**
 * Decide le contenu CTA in base a: dati di progresso del peso, CTA farmaci e goal attività
 */
internal object WeightTovCtaContentMapper : (List<Any?>) -> WeightTOVTypeContent {
    /**
     * Index 0 must be WeightProgressData or the cast throws. Indexes 1 and 2 fall back to defaults
     * when they are null or of another type.
     */
    override fun invoke(it: List<Any?>): WeightTOVTypeContent {
        val progressData = it[0] as WeightProgressData
        val medicationCta = it[1] as? Pair<Boolean, String?> ?: Pair(false, null)
        val objGoalActivity = it[2] as? ActivityGoalParams
            ?: ActivityGoalParams()

        // Branch order sets priority: a missing weekly measurement beats the medication CTA, which
        // beats the activity goal.
        return when {
            !progressData.hasMeasurementThisWeek -> WeightTOVTypeContent.CTAWeightLog
            medicationCta.first -> {
                // Cerca il contenuto CTA farmaci corrispondente al tipo
                val tovMedicationType = medicationCta.second?.let { WeightTOVTypeContent.CTAWeightXMeds.switchKey(it) }
                // When the key is null or switchKey returns null, the generic medication CTA is
                // used.
                tovMedicationType ?: WeightTOVTypeContent.CTAWeightXMeds.switchKey("Tov_weight_meds")
            }
            objGoalActivity.hasEmptyGoal -> WeightTOVTypeContent.CTAWeightXMeals
            else -> {
                // CTA in base al goal attività.
                // null => CTAWeightXMeals
                objGoalActivity.getCTAType(
                    WeightTOVTypeContent.CTAWeightXActivity,
                    WeightTOVTypeContent.CTAWeightXActivity
                ) ?: WeightTOVTypeContent.CTAWeightXMeals
            }
        }
    }
}
