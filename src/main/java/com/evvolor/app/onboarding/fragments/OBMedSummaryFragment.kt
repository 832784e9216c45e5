/*
 * Summarises the medication being set up: start date, dosage, time and, for weekly schedules, the
 * day. Tapping a field sets a flag in shared preferences and opens that edit screen, which reads
 * the flag to come back here instead of moving forward. On return the flag is still set, so the
 * extra screen entry is popped before the flag is cleared. The flag is therefore true only during
 * a single edit round trip. Saving hands off to the view model to store weekdays by schedule type.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R as LayoutR
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.R
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.MedicationItem
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.onboarding.OnboardingFlowActivity
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.viewModels.OBMedicationViewModel
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.medication.models.ScheduleType

class OBMedSummaryFragment : OBBaseFragment(
    LayoutR.layout.ob_med_summary_fragment
) {

    private lateinit var oBMedicationViewModel: OBMedicationViewModel

    override fun getAppScreenName(): String {
        return "Medication Summary"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so it holds the values entered on the earlier medication
        // screens.
        oBMedicationViewModel = ViewModelProvider(requireActivity()).get(OBMedicationViewModel::class.java)

        // pop the last screen as we are staying on summary scren
       if(isShouldGoToSummaryScreen()){
           OnboardingFlowActivity.PassedScreens.pop()
       }
        //Reset the flag of summary
        updateGoToSummaryFlag(false)

        setupClickListeners()

        displayMedicationInfo()

    }

    private fun setupClickListeners() {
        requireView().findViewById<DictionaryEditText>(R.id.etStartDate).setOnClickListener {
            goToMedSpecific(OBMedDateFragment::class.java)
        }

        requireView().findViewById<DictionaryEditText>(R.id.etDosage).setOnClickListener {
              goToMedSpecific(OBMedDosageFragment::class.java)
        }

        requireView().findViewById<DictionaryEditText>(R.id.etTimeTake).setOnClickListener {
            goToMedSpecific(OBMedTimePickerFragment::class.java)
        }

        requireView().findViewById<DictionaryEditText>(R.id.etDay).setOnClickListener {
            goToMedSpecific(OBMedDaysOfWeekFragment::class.java)
        }
    }

    private fun goToMedSpecific(clazz: Class<*>){
        // The flag must be set before navigating, because the target screen checks it in
        // nextSelected and backSelected.
        updateGoToSummaryFlag(true)
        goToSpecific(clazz)
    }

    private fun displayMedicationInfo() {
        requireView().findViewById<DictionaryEditText>(R.id.etStartDate).apply {
            // The stored start date is a server-format string, so it is converted to a Date and
            // then formatted for display.
            setText(Utils.dateFormat(Utils.convertServerStringToDate(oBMedicationViewModel.getStartDate())))
        }
        requireView().findViewById<DictionaryEditText>(R.id.etDosage).apply {
            setText(MedicationItem.getDosageText(oBMedicationViewModel.getDosage()))
        }
        requireView().findViewById<DictionaryEditText>(R.id.etTimeTake).apply {
            // The time string is parsed and then reformatted for display in the same way.
            setText(Utils.timeFormat(Utils.parseTime(oBMedicationViewModel.getTime())))
        }
        //Check the schedule type of Medication needed to display the day of Week
        if(isWeeklySchedule()){
            // The day row is shown only for weekly schedules. If no day is selected, it stays
            // visible but gets no text here.
            val tilDay = requireView().findViewById<TextInputLayout>(R.id.tilDay)
            AppUtils.show(tilDay)
            oBMedicationViewModel.getSelectedDay()?.also {
                requireView().findViewById<DictionaryEditText>(R.id.etDay).apply {
                   setText(Dictionary.get(it.dayTextKey))
                }
            }
        }
        // The header and subtitle keys come from the MedicationData entry matching the medication
        // ID.
        val med = oBMedicationViewModel.medicationID.let {
            MedicationData.getByValue(it)
        }
        requireView().findViewById<DictionaryTextView>(R.id.transitionTitle).also{
            //display the header title of the medication
            it.setTextKey(med.headerKey)
        }
        requireView().findViewById<DictionaryTextView>(R.id.transitionSubTitle).also{
            //display the prescription subtitle of the medication
            it.setTextKey(med.prescriptionKey)
        }


    }

    override fun save() {
        super.save()
        oBMedicationViewModel.saveWeekdaysByScheduleType()
    }

    private fun isWeeklySchedule() : Boolean {
        return MedicationsUtils.isScheduleType(oBMedicationViewModel.medicationID, ScheduleType.Weekly)
    }


    companion object {
        fun updateGoToSummaryFlag(shouldGoToSummary : Boolean ){
            // apply() writes to disk asynchronously, but SharedPreferences returns the new value
            // in memory at once, so the next screen sees it immediately.
            evvolorPreferences.edit().putBoolean("IS_GO_TO_SUMMARY_SCREEN", shouldGoToSummary).apply()

        }
        fun isShouldGoToSummaryScreen() : Boolean{
            // Defaults to false, so until a summary field is tapped the edit screens follow the
            // normal onboarding order.
            return evvolorPreferences.getBoolean("IS_GO_TO_SUMMARY_SCREEN", false)
        }
    }


}
