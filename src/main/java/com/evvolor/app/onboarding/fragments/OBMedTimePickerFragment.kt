/*
 * Shows a time picker in the medication onboarding flow, filled in with the time held by the
 * shared OBMedicationViewModel, and saves the chosen time as a formatted string through
 * saveScreenChoice. Next and back go straight to OBMedSummaryFragment when it reports that the
 * summary should be shown, and otherwise use the base fragment's navigation. Only the Next path
 * saves before jumping to the summary.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TimePicker
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.viewModels.OBMedicationViewModel
import com.evvolor.app.util.BottomSheetHelpers.Companion.getTime
import com.evvolor.core.Core
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.getCalendar
import java.util.Calendar

class OBMedTimePickerFragment : OBBaseFragment(R.layout.ob_med_take_time_fragment) {
    private lateinit var oBMedicationViewModel: OBMedicationViewModel
    override val hasOption: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the view model to the activity gives this screen the same instance that the
        // other onboarding fragments use, so it sees the time they set.
        oBMedicationViewModel =
            ViewModelProvider(requireActivity()).get(OBMedicationViewModel::class.java)
        view.findViewById<DictionaryTextView>(EvvolorId.transitionTitle).setTextKey(MedicationData.getMedicationHeaderKey())

        // HOUR_OF_DAY gives 0–23, so a stored 14:30 sets hour 14 and minute 30 whether the picker
        // shows 12- or 24-hour format.
        val time = oBMedicationViewModel.getTimeTypeDate().getCalendar()

        view.findViewById<TimePicker>(EvvolorId.timePicker)
            .apply {
                hour =  time.get(Calendar.HOUR_OF_DAY)
                minute =  time.get(Calendar.MINUTE)
                // Follows the device's 24-hour setting; this only changes how the picker looks,
                // not the hour value it stores.
                setIs24HourView(DateFormat.is24HourFormat(Core.instance.context))
            }
    }

    override fun nextSelected(selectedId: Int) {
        // When returning to the summary, the picked time is saved first so the summary shows the
        // edited value.
        if (OBMedSummaryFragment.isShouldGoToSummaryScreen()) {
            save()
            goToSpecific(OBMedSummaryFragment::class.java)
        } else {
            super.nextSelected(selectedId)
        }
    }

    override fun backSelected() {
        // This branch jumps back to the summary without calling save, so the time on the picker is
        // not stored.
        if (OBMedSummaryFragment.isShouldGoToSummaryScreen()) {
            goToSpecific(OBMedSummaryFragment::class.java)
        } else {
            super.backSelected()
        }
    }

    override fun save() {
        super.save()
        // requireView throws if the view is gone, so save is only valid while this fragment's view
        // exists.
        val hour = requireView().findViewById<TimePicker>(EvvolorId.timePicker).getTime()
        val timeString =  Utils.timeFormat(hour, true)
        saveScreenChoice(timeString)
    }

    override fun getAppScreenName() = "Medication Set Notification"
    override fun getScreenName() = "Medication Time Picker"
}
