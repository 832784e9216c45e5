/*
 * Maps each condition id from 1 through 16 to a pair of a text key and a drawable, and resolves an
 * id to its icon. getHealthIcon reads only the drawable half of each pair, and the getIcon
 * extension on ConditionsData calls it with the item's id.
 */
package com.evvolor.app.healthProfile.model

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R

@StabilityInferred(parameters = 0)
class ConditionsDataExt {

    companion object {
        val iconMap = mapOf(
            1 to Pair("Health_condition_1", R.drawable.ic_ob_list_other_filled),
            2 to Pair("Health_condition_2", R.drawable.ic_condition_2),
            3 to Pair("Health_condition_3", R.drawable.ic_condition_3),
            4 to Pair("Health_condition_4", R.drawable.ic_condition_4),
            5 to Pair("Health_condition_5", R.drawable.ic_condition_5),
            6 to Pair("Health_condition_6", R.drawable.ic_condition_6),
            7 to Pair("Health_condition_7", R.drawable.ic_condition_7),
            8 to Pair("Health_condition_8", R.drawable.ic_condition_8),
            9 to Pair("Health_condition_9", R.drawable.ic_condition_9),
            10 to Pair("Health_condition_10", R.drawable.ic_condition_10),
            11 to Pair("Health_condition_diabetic_eye", R.drawable.ic_eye_diabetes),
            12 to Pair(
                "Health_condition_peripheral_vascular_disease",
                R.drawable.ic_peripheral_vascular
            ),
            13 to Pair("Health_condition_diabetic_kidney_disease", R.drawable.ic_diabetes_kidney),
            14 to Pair("Health_condition_diabetic_neuropathy", R.drawable.ic_diabetes_neuropathy),
            15 to Pair("Health_condition_gestational_diabetes", R.drawable.ic_gestational_diabetes),
            16 to Pair("Health_condition_none", R.drawable.ic_ob_list_other_filled)
        )

        fun getHealthIcon(conditionId: Int?): Int {
            // A null id, or an id missing from the map, falls back to ic_condition_1. For example,
            // id 12 gives ic_peripheral_vascular and 17 or null gives ic_condition_1, while id 1
            // gives ic_ob_list_other_filled rather than the fallback.
            return iconMap[conditionId]?.second ?: R.drawable.ic_condition_1
        }
    }
}
