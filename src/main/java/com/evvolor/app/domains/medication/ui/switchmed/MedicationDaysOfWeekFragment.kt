/*
 * Lets the user pick the days of the week for the medication schedule. A fragment-scoped
 * DaysOfWeekViewModel holds the working selection, seeded from any days already stored in the
 * shared SwitchMedicationViewModel. Adapter taps update that selection, and its observer copies
 * the selection back into the Weekday list and redraws. On confirm, a valid selection is reported,
 * written back to the shared model, and the flow moves to the Time stage.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.domains.medication.model.DaysOfWeekViewModel
import com.evvolor.app.domains.medication.model.Weekday
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.onboarding.medication.MedsDaysOfWeekAdapter
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.isoDaysMap
import evvolor.com.widgets.EvvolorImageView
import evvolor.com.widgets.segment.SegmentVersion

class MedicationDaysOfWeekFragment :
        BaseBottomSheetFragment(R.layout.bottom_sheet_days_of_week) {

    override fun getAppScreenName(): String {
        return "Medication Set Day"
    }

    private lateinit var daysViewModel: DaysOfWeekViewModel
    private lateinit var viewModel: SwitchMedicationViewModel
    private lateinit var daysOfWeekAdapter: MedsDaysOfWeekAdapter
    private lateinit var _weekdays: List<Weekday>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the working selection lasts only as long as this step.
        daysViewModel = ViewModelProvider(this).get(DaysOfWeekViewModel::class.java)
        viewModel = ViewModelProvider(parentFragment!!).get(SwitchMedicationViewModel::class.java)

        hideViews()

        // Restores days chosen on an earlier visit; when none are stored, the selection starts as
        // the model's default.
        viewModel.weekdays?.let {
            daysViewModel.weekDays.value = it.toMutableList()
        }

        // The adapter's item list is kept as a field so the observer can flip each day's selected
        // flag in place.
        _weekdays = Weekday.getWeekdaysList()

        daysOfWeekAdapter = MedsDaysOfWeekAdapter(_weekdays) {
            daysViewModel.updateDaysOfWeek(it.dayID)
        }

        requireView().findViewById<RecyclerView>(R.id.daysOfWeekRV).adapter = daysOfWeekAdapter

        // Only hides the error once any day is selected; the error is shown only by the confirm
        // button.
        daysViewModel.weekDays.observe(viewLifecycleOwner, Observer { list ->
            for (day in _weekdays) {
                day.selected = list.contains(day.dayID)
            }
            if (_weekdays.any { it.selected }) {
                validateWeekDays(true)
            }
            daysOfWeekAdapter.notifyDataSetChanged()
        })

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            this.segmentVersion = SegmentVersion.VERSION2
            this.setOnClickListener {
                // The adapter decides validity, and the result drives both the error text and
                // whether the flow advances.
                val isValid = daysOfWeekAdapter.validate()
                validateWeekDays(isValid)
                if (isValid) {
                    // Only the first selected day is reported, mapped through isoDaysMap; getValue
                    // throws if that day is not a key.
                    Segment.reportButton("save", Pair.create("selected",
                            isoDaysMap.getValue(daysViewModel.getWeekDays().first()).toString())
                    )

                    // The shared model is written only on a valid confirm, so the next stages see
                    // the confirmed days.
                    viewModel.weekdays = daysViewModel.getWeekDays()
                    viewModel.setStage(SwitchMedicationBottomSheet.Stage.Time)
                }
            }
        }
    }

    /**
     * This layout is shared with other screens; the close, checkbox and cancel controls are not
     * used here.
     */
    private fun hideViews() {
        with(AppUtils) {
            requireView().findViewById<EvvolorImageView>(R.id.close).hide()
            requireView().findViewById<CheckBox>(R.id.checkbox).hide()
            requireView().findViewById<DictionaryButton>(R.id.cancelBtn).hide()
        }
    }

    private fun validateWeekDays(isValid: Boolean) {
        requireView().findViewById<DictionaryTextView>(R.id.daysOfWeekError).visibility =
                if (isValid) {
                    // INVISIBLE, not GONE, keeps the error's space reserved so the layout does not
                    // shift when it toggles.
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
        daysOfWeekAdapter.setValidate(isValid)
    }
}
