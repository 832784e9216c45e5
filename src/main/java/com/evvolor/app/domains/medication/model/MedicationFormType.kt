/*
 * Lists medication forms by numeric id and turns an amount into dictionary text for a form. A raw
 * id is resolved by getByID. Then getText picks a singular or plural key from the amount and fills
 * the amount into it.
 */
package com.evvolor.app.domains.medication.model

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.AppUtils.toReducedString
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder

enum class MedicationFormType(val id: Int, val icon: Int? = null) {
    OralPill(1),
    OralSyrup(2),
    Injection(3, R.drawable.ic_med_form_type_injection),
    Infusion(4),
    Drops(5),
    Inhalers(6)
    ;

    companion object {
        /**
         * Unknown ids resolve to Injection, including the 0 that MedicationItem uses by default.
         */
        private fun getByID(id: Int): MedicationFormType = values().firstOrNull {
            it.id == id
        } ?: Injection

        fun getText(type: Int, amount: Float?): String = getByID(type).getText(amount)
    }

    fun getText(amount: Float? = 1f): String {
        val form = when(this) {
            OralPill -> "pill"
            OralSyrup -> "syrup"
            Injection -> "injection"
            Infusion -> "infusion"
            Drops -> "drop"
            Inhalers -> "inhaler"
        }

        // With form pill and amount 2 the key is Multiple_pills. A null amount also takes the
        // plural key, since it never equals 1 or 0.5.
        val placeHolderKey =
            //  1 and 0.5 use the singular key, any other amount the plural one
            if (amount == 1.0f || amount == 0.5f) "Single_$form"
            else "Multiple_${form}s"

        return Dictionary.get(placeHolderKey).replacePlaceHolder(amount.toReducedString())
    }
}
