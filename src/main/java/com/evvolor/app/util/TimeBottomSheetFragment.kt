/*
 * Shows a bottom sheet for picking a time, and optionally a day and a checkbox value, then reports
 * the result through the selected callback. onViewCreated embeds a TimePickerDialog and, if
 * showDatePicker is set, a day pager as child fragments, then wires up the checkbox and the
 * buttons. The confirm handler reads the computed time property, may refuse future times with an
 * ErrorDialog, and dismisses. onDismiss passes selectedDateValue and the checkbox state to
 * selected, so a cancel or a swipe-away reports a null date.
 */
package com.evvolor.app.util

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.annotation.Keep
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.lib.DaysWithArrowFragment
import com.evvolor.app.lib.PageWithArrowFragment
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.invisible
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.utils.Utils
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date

/**
 * @param selected Date? the time that is selected, Boolean is if the user has checked the selected check box
 */
class TimeBottomSheetFragment(private val date: Calendar = Calendar.getInstance(),
                              private val range: Pair<Int, Int>? = null,
                              private val showDatePicker: Boolean = false,
                              private val blockFutureReporting: Triple<Boolean, String, String>? = null,
                              private val displayCancelButton: Boolean = true,
                              private val checkBoxText: String? = null,
                              private var selectedCheckBoxValue: Boolean = false,
                              private val selected: (Pair<Date?, Boolean>) -> Unit) : BottomSheetDialogFragment() {

  /**
   * Set only by the confirm handler, so it stays null unless confirm is pressed and the time
   * passes the future check.
   */
  private var selectedDateValue: Date? = null
  private var timePicker: TimePickerDialog? = null
  private var pager: PageWithArrowFragment? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.bottom_sheet_time, container, false)
  }

  /**
   * With the day pager, today is moved forward by childCount - position - 1 days, then hour and
   * minute come from the picker, while seconds and milliseconds keep the current moment. Otherwise
   * BottomSheetHelpers.getTime combines the picker with date. Null if the picker has not been
   * created yet.
   */
  private val time: Date?
    get() {
      return if (showDatePicker && pager != null) {
        val position = pager?.viewPager?.currentItem ?: 0
        // Example: childCount 3 and position 0 add 2 days, while position 2 adds 0 and keeps
        // today.
        val differenceFromCurrent = pager!!.viewPager.childCount - position - 1
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, differenceFromCurrent)
        timePicker?.selectedTime?.run { calendar.set(Calendar.HOUR_OF_DAY, this.hour) }
        timePicker?.selectedTime?.run { calendar.set(Calendar.MINUTE, this.minute) }
        calendar.time
      } else timePicker?.run { BottomSheetHelpers.getTime(this, date) }
    }

  /**
   * Forces the expanded state so the whole sheet shows without dragging.
   */
  override fun setupDialog(dialog: Dialog, style: Int) {
    val sheetDialog = dialog as BottomSheetDialog
    sheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The listener does nothing because the chosen time is read later from selectedTime. The
    // picker uses 24-hour mode unless Utils.isUSAOrCanada returns true.
    timePicker = TimePickerDialog.newInstance(
            { _, _, _, _ -> },
            date.get(Calendar.HOUR_OF_DAY),
            date.get(Calendar.MINUTE),
            !Utils.isUSAOrCanada()
    )
    timePicker?.run {
      this@TimeBottomSheetFragment.childFragmentManager.beginTransaction()
              .replace(R.id.timeFrame, this)
              .commit()
      // The pair holds whole hours: (8, 17) limits the picker to 08:00 through 17:00.
      range?.run {
        setMinTime(this.first, 0, 0)
        setMaxTime(this.second, 0, 0)
      }
    }

    if (showDatePicker) {
      pager = SimplePageWithArrowFragment()
      childFragmentManager.beginTransaction()
              .replace(R.id.dateFrame, pager!!)
              .commit()
    }

    // The checkbox appears only when text is given. Its changes go to selectedCheckBoxValue, which
    // is reported even on cancel.
    if (checkBoxText != null) {
      requireView().findViewById<CheckBox>(R.id.checkbox).show()
      requireView().findViewById<CheckBox>(R.id.checkbox).text = checkBoxText
      requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = selectedCheckBoxValue
      requireView().findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { compoundButton, b ->
        selectedCheckBoxValue = b
      }
    }

    // Swaps the button row that has a cancel button for the one that does not.
    if (!displayCancelButton) {
      requireView().findViewById<View>(R.id.bottomButtonsWithCancel).hide()
      requireView().findViewById<View>(R.id.bottomButtonsWithoutCancel).show()
    }

    // When the check is on and the time is after now, this shows an error built from the
    // dictionary keys in the second and third fields. It then clears the value and leaves the
    // sheet open.
    val okButtonOnClick = { _: View ->
      selectedDateValue = time
      if (blockFutureReporting?.first == true && selectedDateValue?.after(Date()) == true) {
        ErrorDialog(requireActivity(), ErrorTypes.GENERAL,
                Dictionary.get(blockFutureReporting.second),
                Dictionary.get(blockFutureReporting.third),
                Dictionary.get("Ok_button")).showDialog()
        selectedDateValue = null
      } else dismiss()
    }

    view.findViewById<DictionaryButton>(R.id.confirmBtn)?.setOnClickListener(okButtonOnClick)
    view.findViewById<DictionaryButton>(R.id.confirmBtnNoCancel)?.setOnClickListener(okButtonOnClick)
    // Clearing the value makes onDismiss report a null date.
    view.findViewById<DictionaryButton>(R.id.cancelBtn)?.setOnClickListener {
      selectedDateValue = null
      dismiss()
    }
  }

  /**
   * Runs for every dismissal, including a swipe or a back press.
   */
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    selected(selectedDateValue to selectedCheckBoxValue)
  }

  @Keep
  class EmptyDayFragment : DayFragment(R.layout.simple_string_row_vh) {
    override fun getScreenName(): Nothing? = null
  }

  /**
   * Only the day navigation is used. The content pager is shrunk to 2 by 2 pixels and made
   * invisible, so just the arrows and the day label are shown.
   */
  class SimplePageWithArrowFragment : DaysWithArrowFragment<EmptyDayFragment>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      val contentViewPager: View = view.findViewById(R.id.contentViewPager)
      val params = LinearLayout.LayoutParams(2, 2)
      contentViewPager.invisible()
      params.topMargin = 0
      contentViewPager.layoutParams = params
    }

    /**
     * Dictionary key for the label of the current day. pastKey is left null.
     */
    override val todayKey: String = "Day_navigation_today"

    override val pastKey: String? = null
  }

}
