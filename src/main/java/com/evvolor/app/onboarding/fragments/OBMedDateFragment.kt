/*
 * Lets the user pick a medication start date on a date picker bounded by today and by a minimum
 * derived from the user's birth date. The activity-scoped OBMedicationViewModel is shared with
 * other fragments of the same activity and supplies both the initial date and the medication ID
 * behind the header text. save() turns the picked day into a server date string and stores it as
 * this screen's choice. Back and next jump straight to the summary when OBMedSummaryFragment says
 * so, and next saves first.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.viewModels.OBMedicationViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import kotlinx.android.synthetic.main.ob_date_fragment.*
import java.util.Calendar
import java.util.Date

@StabilityInferred(parameters = 0)
class OBMedDateFragment : OBBaseFragment(R.layout.ob_date_fragment) {

    private lateinit var oBMedicationViewModel: OBMedicationViewModel

    override fun getAppScreenName() = "Medication first use"
    override val hasOption get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        oBMedicationViewModel = ViewModelProvider(requireActivity()).get(OBMedicationViewModel::class.java)

        var startDateTypeCalendar = oBMedicationViewModel.getStartDateTypeDate().getCalendar()

        datePicker.updateDate(
            startDateTypeCalendar.get(Calendar.YEAR),
            startDateTypeCalendar.get(Calendar.MONTH),
            startDateTypeCalendar.get(Calendar.DAY_OF_MONTH)
        )

        // Bounds are applied after the picker is set to the stored date, and the latest selectable
        // day is today.
        datePicker?.maxDate = Calendar.getInstance().timeInMillis
        datePicker?.minDate = getMinDate()

        val headKey = MedicationData.getMedicationHeaderKey(oBMedicationViewModel.medicationID)
        transitionTitle.setTextKey(headKey)
    }


    override fun save() {
        super.save()
        val selectedStartDate = datePicker?.let { getDate(it) }
        saveScreenChoice(
            Utils.convertDateToServerString(
                selectedStartDate
            )
        )
    }

    override fun backSelected() {
        if (OBMedSummaryFragment.isShouldGoToSummaryScreen())
            goToSpecific(OBMedSummaryFragment::class.java)
        else
            super.backSelected()
    }

    override fun nextSelected(tabPosition: Int) {
        if (OBMedSummaryFragment.isShouldGoToSummaryScreen()) {
            // The date is saved explicitly so it is stored before jumping to the summary.
            save()
            goToSpecific(OBMedSummaryFragment::class.java)
        } else super.nextSelected(tabPosition)
    }

    private fun getDate(datePicker: DatePicker): Date {
        val cal = Calendar.getInstance()
        // Sets year, month and day on a calendar that starts at the current instant, so the time
        // of day stays the current time; month is zero-based, as the picker reports it.
        cal[datePicker.year, datePicker.month] = datePicker.dayOfMonth

        return cal.time
    }


    // Earliest selectable start date: the user's 12th birthday, or 12 years ago if no birth date is known
    private fun getMinDate(): Long {
        val birthDate = UserEvvolor.getInstance().birthDateUser
        // A birth date stored as the text "null" counts as missing; for example, a user born 30
        // years ago gets a minimum 18 years back.
        if (birthDate != null && birthDate != "null") {
            val cal = with(AppUtils) { birthDate.toDate() }.getCalendar()
            cal.add(Calendar.YEAR, 12)

            return cal.timeInMillis
        } else {
            val cal = Calendar.getInstance()
            cal.add(Calendar.YEAR, -12)

            return cal.timeInMillis
        }
    }

}
