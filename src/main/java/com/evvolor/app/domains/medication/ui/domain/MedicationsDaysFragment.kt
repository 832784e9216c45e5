/*
 * Medication screen's day list, built on DaysWithArrowFragment with MedicationDayFragment pages;
 * it supplies only the text keys for the "today" and "past" labels.
 */
package com.evvolor.app.domains.medication.ui.domain

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.app.lib.DaysWithArrowFragment

@Keep
@StabilityInferred(parameters = 0)
class MedicationsDaysFragment : DaysWithArrowFragment<MedicationDayFragment>() {
    override val todayKey: String
        get() = "Today_medications_header"
    override val pastKey: String
        get() = "Past_medications"
}
