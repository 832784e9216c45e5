/*
 * Shows a bottom sheet with a time picker, an optional title, checkbox and back button, and passes
 * the chosen time and checkbox state back to the caller. onViewCreated sets up the views from the
 * constructor arguments and wires the buttons. Confirm reads the picker through getTime into
 * selectedDateValue, and cancel clears that field. The result is sent only from onDismiss, so
 * closing the sheet in any way calls selected with whatever selectedDateValue holds at that
 * moment.
 */
package com.evvolor.app.util

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.presentation.common.view.EvvolorTimePicker
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary.get
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import java.util.Calendar
import java.util.Date

class TimeListBottomSheetFragment(private val date: Calendar = Calendar.getInstance(),
                                  private val range: Pair<Int, Int>? = null,
                                  private val blockFutureReporting: Boolean = false,
                                  private val displayCancelButton: Boolean = true,
                                  private val checkBoxText: String? = null,
                                  private var selectedCheckBoxValue: Boolean = false,
                                  private val disableCheckBoxValue: Boolean? = null,
                                  private val startTime: String? = null,
                                  private val title: String? = null,
                                  private val isBackButton: Boolean = false,
                                  private val backAction: (() -> Unit)? = null,
                                  private val selected: (Pair<Date?,Boolean>) -> Unit) : BottomSheetDialogFragment() {
    /**
     * Null until confirm succeeds. It is set back to null on cancel or when a future time is
     * rejected.
     */
    private var selectedDateValue: Date? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_time_list, container, false)
    }

    /**
     * Starts from the current moment, so the result is always dated today and keeps today's
     * seconds and milliseconds. Only the hour and minute come from the picker. For example,
     * picking 14:30 at 09:12:45 gives today at 14:30:45.
     */
    private fun getTime(): Date? {
        val calendar = Calendar.getInstance()
        requireView().findViewById<EvvolorTimePicker>(R.id.timePicker)?.apply {
            calendar.set(Calendar.HOUR_OF_DAY, hour)
        }
        requireView().findViewById<EvvolorTimePicker>(R.id.timePicker)?.apply {
            calendar.set(Calendar.MINUTE, minute)
        }

        return calendar.time
    }

    /**
     * Opens the sheet fully expanded instead of at its peek height.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // startTime is split on ":" as hour then minute, and initPicker takes the minute first.
        // For example, "07:45" calls initPicker(45, 7). A part that is not a number makes toInt
        // throw, and a string with no colon makes the index 1 lookup throw.
        startTime?.let {
            val timeListArray = it.split(":")
            val hourPicker = requireView().findViewById<EvvolorTimePicker>(R.id.timePicker)
            hourPicker.initPicker(timeListArray[1].toInt(), timeListArray[0].toInt())
        }
        // The picker follows the device's 12/24-hour setting.
        requireView().findViewById<EvvolorTimePicker>(R.id.timePicker).setIs24HourView(DateFormat.is24HourFormat(
            Core.instance.context))

        if(title == null) requireView().findViewById<DictionaryTextView>(R.id.titleText).hide()
        title?.let {requireView().findViewById<DictionaryTextView>(R.id.titleText).text = it}

        // The checkbox appears only when text is given. The listener keeps selectedCheckBoxValue
        // current so that onDismiss reports the latest state.
        checkBoxText?.let {
            requireView().findViewById<CheckBox>(R.id.checkbox).show()
            requireView().findViewById<CheckBox>(R.id.checkbox).text = it
            requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = selectedCheckBoxValue
            // A true value disables the checkbox, and null leaves it as it is.
            disableCheckBoxValue?.let { boolValue ->
                requireView().findViewById<CheckBox>(R.id.checkbox).isEnabled = !boolValue
            }
            requireView().findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
                selectedCheckBoxValue = isChecked
            }
        }

        if (isBackButton) {
            requireView().findViewById<ImageView>(R.id.insideBackActionTime).show()
            // backAction runs before dismiss, so it fires before the selected callback. That
            // callback then receives whatever selectedDateValue holds, which is null unless a time
            // was confirmed.
            requireView().findViewById<ImageView>(R.id.insideBackActionTime).setOnClickListener {
                backAction?.invoke()
                dismiss()
            }
        }
        // Swaps to the button row that has no cancel button.
        if(!displayCancelButton){
            requireView().findViewById<View>(R.id.bottomButtonsWithCancel).hide()
            requireView().findViewById<View>(R.id.bottomButtonsWithoutCancel).show()
        }

        // Future times are rejected with an error dialog when blockFutureReporting is set
        val listener = View.OnClickListener {
            selectedDateValue = getTime()
            selectedDateValue?.let { time ->
                if (blockFutureReporting) {
                    val now = Date()
                    // The picked time is always dated today, so any time later than the current
                    // clock counts as future. At 09:00, picking 10:00 is rejected and the sheet
                    // stays open.
                    val isFuture = time.after(now)
                    if (isFuture) {
                        ErrorDialog(requireActivity(), ErrorTypes.GENERAL,
                                    get("Future_meal_error_title"),
                                    get("Future_meal_error_text"),
                                    get("Ok_button")).showDialog()
                        selectedDateValue = null
                        return@OnClickListener
                    }
                }

                // Dismissing here triggers onDismiss, which delivers the accepted time.
                dismiss()
            } ?: dismiss()
        }

        // Both confirm buttons share one listener, so either button row behaves the same.
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn)?.setOnClickListener(listener)
        requireView().findViewById<DictionaryButton>(R.id.confirmBtnNoCancel)?.setOnClickListener(listener)
        // Clears any earlier value so that the callback receives a null time.
        requireView().findViewById<DictionaryButton>(R.id.cancelBtn)?.setOnClickListener {
            selectedDateValue = null
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sends the result on every dismissal, paired with the current checkbox state.
        selected.invoke(Pair<Date?,Boolean>(selectedDateValue, selectedCheckBoxValue))
    }
}
