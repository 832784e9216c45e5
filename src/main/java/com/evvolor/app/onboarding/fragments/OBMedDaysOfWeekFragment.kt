/*
 * Lets the user choose the day of the week for a medication during onboarding. A tap in the
 * adapter calls DaysOfWeekViewModel.updateDaysOfWeek. Its weekDays LiveData then fires the
 * observer, which sets the selected flags on the Weekday list, copies the value into
 * OBMedicationViewModel and redraws the list. Both view models come from the activity, so their
 * values carry across the onboarding screens. When the summary opened this screen, next saves and
 * returns there without validating, and back also returns there.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R as LayoutR
import com.evvolor.app.R
import com.evvolor.app.domains.medication.model.DaysOfWeekViewModel
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.model.Weekday
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.medication.MedsDaysOfWeekAdapter
import com.evvolor.app.onboarding.viewModels.OBMedicationViewModel
import com.evvolor.core.dictionary.DictionaryTextView

class OBMedDaysOfWeekFragment : OBBaseFragment(
    LayoutR.layout.ob_med_days_of_week_fragment
) {
    override val hasOption: Boolean = false
    private lateinit var viewModel: OBMedicationViewModel
    private lateinit var weekdaysViewModel: DaysOfWeekViewModel
    private var daysOfWeekAdapter: MedsDaysOfWeekAdapter? = null
    /**
     * Filled by initWeekdays and read when the adapter is built. It must be assigned first,
     * because reading a lateinit before assignment throws.
     */
    private lateinit var _weekdays : List<Weekday>
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(OBMedicationViewModel::class.java)
        // Both view models must be fetched before initWeekdays runs, because it reads the
        // previously selected day from viewModel.
        weekdaysViewModel = ViewModelProvider(requireActivity()).get(DaysOfWeekViewModel::class.java)

        initWeekdays()

        daysOfWeekAdapter = MedsDaysOfWeekAdapter(_weekdays) {
            weekdaysViewModel.updateDaysOfWeek(it.dayID)
        }.also {
            requireView().findViewById<RecyclerView>(R.id.daysOfWeekRV).adapter = it

        }

        weekdaysViewModel.weekDays.observe(viewLifecycleOwner) { weekday ->

            _weekdays.forEach { it.selected = weekday.contains(it.dayID) }

            // The observer only ever clears the error, and only once at least one day is selected.
            // The error becomes visible only through nextSelected.
            val daysOfWeekSelected = _weekdays.any { it.selected }
            if (daysOfWeekSelected) validateWeekDays(true)


            viewModel.apply { weekDays = weekday }

            // A full refresh is needed because the selected flags were changed in place, so the
            // adapter gets no per-item change events.
            daysOfWeekAdapter?.notifyDataSetChanged()
        }



        requireView().findViewById<DictionaryTextView>(R.id.transitionTitle).also{
            it.setTextKey(MedicationData.getMedicationHeaderKey(viewModel.medicationID))
        }
    }


    private fun initWeekdays(){
        _weekdays = Weekday.getWeekdaysList().also {

            it.forEach { weekday ->
                weekday.selected = viewModel.getSelectedDay()?.dayID == weekday.dayID
            }

        }
    }
    private fun validateWeekDays(isCorrect: Boolean) {
        // INVISIBLE, unlike GONE, keeps the error row's space, so the list does not shift when the
        // error toggles.
        requireView().findViewById<DictionaryTextView>(R.id.daysOfWeekError).visibility = if(isCorrect) View.INVISIBLE else View.VISIBLE
        daysOfWeekAdapter?.setValidate(isCorrect)

    }

    override fun nextSelected(position: Int) {
        //If we are filling in the medication info from summary screen then we go back to summary screen
        if(OBMedSummaryFragment.isShouldGoToSummaryScreen()){
            save()
            goToSpecific(OBMedSummaryFragment::class.java)
        }else {
            // A null adapter counts as invalid, which keeps the user on this screen.
            val validate = daysOfWeekAdapter?.validate() ?: false
            validateWeekDays(validate)
            if (validate) {
                super.nextSelected(position)
            }
        }
    }

    override fun backSelected() {
        if(OBMedSummaryFragment.isShouldGoToSummaryScreen()){
            goToSpecific(OBMedSummaryFragment::class.java)
        }else{
            super.backSelected()
        }

    }

    override fun save() {
        super.save()
        // Saves 0 when there is no adapter or it reports no selected day ID.
        saveScreenChoice(daysOfWeekAdapter?.getSelectedDayID() ?: 0 )
    }

    override fun getAppScreenName(): String {
        return "Medication Set day"
    }

}
