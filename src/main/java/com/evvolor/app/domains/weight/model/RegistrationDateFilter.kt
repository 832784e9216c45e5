/*
 * Predicate telling whether any measurement's date, parsed from its server string, falls strictly
 * after the given registration date; an empty list gives false.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.core.utils.Utils
import com.evvolor.weightlib.model.MeasureWeight

import java.util.Date

internal class RegistrationDateFilter(
    private val registrationDate: Date
) : (List<MeasureWeight>) -> Boolean {

    override fun invoke(it: List<MeasureWeight>): Boolean {
        return it.any { measurement ->
            Utils.convertServerStringToDate(measurement.measureDate, false).after(
                registrationDate
            )
        }
    }

}
