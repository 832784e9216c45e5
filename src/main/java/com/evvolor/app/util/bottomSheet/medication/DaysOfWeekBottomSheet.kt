/*
 * Lets the user pick days of the week in a bottom sheet, with an optional extra checkbox, and
 * returns the chosen day IDs and checkbox state through selected. A DaysOfWeekViewModel holds the
 * selected IDs as LiveData. Row taps in the adapter call updateDaysOfWeek, and an observer copies
 * the IDs onto the shared Weekday objects and redraws the list. Confirm relies on the adapter's
 * own validation, toggles the error line, and on success reports and dismisses.
 */
package com.evvolor.app.util.bottomSheet.medication

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.R
import com.evvolor.app.domains.medication.model.DaysOfWeekViewModel
import com.evvolor.app.domains.medication.model.Weekday
import com.evvolor.app.onboarding.medication.MedsDaysOfWeekAdapter
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

@StabilityInferred(parameters = 0)
class DaysOfWeekBottomSheet(
            private val displayCancelButton: Boolean,
            private val selectedDays: List<Int>?,
            private val isBackButton: Boolean,
            private val backAction: (() -> Unit)?,
            private val cancelled: (() -> Unit)?,
            private val checkBoxText: String?,
            private var selectedCheckBoxValue:Boolean,
            private val disableCheckBoxValue: Boolean?,
            private val selected: ((List<Int>, Boolean) -> Unit)
    ) : BaseBottomSheet(com.abbott.adc.freestyle.mfs.us.R.layout.bottom_sheet_days_of_week) {

    /**
     * Obtained with ViewModelProvider(this), so the selection is scoped to this sheet.
     */
    private lateinit var viewModel: DaysOfWeekViewModel
    private lateinit var daysOfWeekAdapter: MedsDaysOfWeekAdapter
    /**
     * The same Weekday objects back both the adapter and the observer. Setting selected on them
     * changes what the list draws after notifyDataSetChanged.
     */
    private lateinit var _weekdays: List<Weekday>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(DaysOfWeekViewModel::class.java)
        _weekdays = Weekday.getWeekdaysList()
        // A null selectedDays keeps the view model's own starting list. For listOf(1, 3), only
        // weekdays with dayID 1 or 3 end up selected.
        selectedDays?.let { viewModel.weekDays.value = it.toMutableList() }

        daysOfWeekAdapter = MedsDaysOfWeekAdapter(
                _weekdays
        ) { weekday: Weekday ->
            viewModel.updateDaysOfWeek(weekday.dayID)
        }
        requireView().findViewById<RecyclerView>(R.id.daysOfWeekRV).adapter = daysOfWeekAdapter
        // Mark the chosen days and clear the error once at least one is selected
        viewModel.weekDays.observe(viewLifecycleOwner) {
            for (day in _weekdays) {
                day.selected = it.contains(day.dayID)
            }
            // The observer can only hide the error; it is shown only by a failed confirm tap.
            if (_weekdays.any { it.selected })
                validateWeekDays(true)
            daysOfWeekAdapter.notifyDataSetChanged()
        }
        // Cancel and back only run their callbacks, which do nothing when null. Neither one
        // dismisses the sheet.
        requireView().findViewById<DictionaryButton>(R.id.cancelBtn).apply {
            visibility = if (displayCancelButton) View.VISIBLE else View.GONE
            setOnClickListener { cancelled?.invoke() }
        }
        requireView().findViewById<EvvolorImageView>(R.id.topBackBtn).apply {
            visibility = if (isBackButton) View.VISIBLE else View.GONE
            setOnClickListener { backAction?.invoke() }
        }
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            setOnClickListener {
                val isValid = daysOfWeekAdapter.validate()
                validateWeekDays(isValid)
                if (isValid) {
                    selected(viewModel.getWeekDays(), selectedCheckBoxValue)
                    dismiss()
                }

            }
        }
       // The checkbox is set up only when checkBoxText is non-null, and disableCheckBoxValue of
       // true locks it. Its state lives in selectedCheckBoxValue, which confirm passes to
       // selected.
       checkBoxText?.let {
           requireView().findViewById<CheckBox>(R.id.checkbox).apply {
               AppUtils.show(this)
               text = checkBoxText
               isChecked = selectedCheckBoxValue
               disableCheckBoxValue?.let {
                   isEnabled = !it
               }
               setOnCheckedChangeListener { _, isChecked ->
                   selectedCheckBoxValue =  isChecked
               }
           }
       }
    }

    private fun validateWeekDays(isValid: Boolean) {
        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift
        // when it toggles.
        requireView().findViewById<DictionaryTextView>(R.id.daysOfWeekError).visibility = if (isValid) View.INVISIBLE else View.VISIBLE
        daysOfWeekAdapter.setValidate(isValid)
    }
}
