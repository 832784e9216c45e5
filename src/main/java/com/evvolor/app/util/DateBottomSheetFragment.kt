/*
 * A bottom sheet that hosts the library date picker as a child fragment. On confirm it reports the
 * date to selected, on cancel it reports null, and then it closes. The sheet opens fully expanded
 * and cannot be dragged.
 */
package com.evvolor.app.util

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evvolor.app.util.BottomSheetHelpers.Companion.getDate
import com.evvolor.core.dictionary.DictionaryButton
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar
import java.util.Date

// The platform re-creates the sheet with these defaults, without the caller's callback.
class DateBottomSheetFragment(
    private val date: Calendar = Calendar.getInstance(),
    private val min: Calendar? = null,
    private val max: Calendar? = null,
    private val selectableDays: Array<Calendar>? = null,
    private val selected: ((Date?) -> Unit)? = null
) : BottomSheetDialogFragment() {

    /**
     * Built in onViewCreated, so getDate returns null before then.
     */
    private var datePicker: DatePickerDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_date, container, false)
    }

    /**
     * Resolves to the companion's DatePickerDialog.getDate extension.
     */
    fun getDate() = datePicker?.getDate()

    override fun setupDialog(dialog: Dialog, style: Int) {
        (dialog as BottomSheetDialog).behavior.isDraggable = false
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A re-created sheet has no one to hand the date to, so it closes.
        val selected = selected ?: return dismissAllowingStateLoss()

        datePicker =
            DatePickerDialog.newInstance({ _, _, _, _ -> }, date)
        // Selectable days and the min and max bounds are applied only when given.
        selectableDays?.let {
            datePicker?.selectableDays = it
        }
        max?.let {
            datePicker?.maxDate = it
        }
        min?.let {
            datePicker?.minDate = it
        }

        datePicker?.let {
            // The picker fills dateFrame inside this sheet's own view.
            childFragmentManager.beginTransaction().replace(R.id.dateFrame, it).commit()
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            selected(getDate())
            dismiss()
        }

        // Cancel sends null so the caller can tell it apart from a picked date.
        requireView().findViewById<DictionaryButton>(R.id.cancelBtn).setOnClickListener {
            selected(null)
            dismiss()
        }
    }

}
