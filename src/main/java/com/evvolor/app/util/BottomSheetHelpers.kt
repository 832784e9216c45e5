/*
 * Shortens strings to a fixed length and opens bottom sheets for picking values. A generic list
 * picker is built in place from a layout. Every other opener creates a sheet fragment (weight,
 * height, date, time, time list, days of week, date-time, blood glucose) and shows it on the given
 * FragmentManager. Most openers report a "dropdown focused" event on open and a "dropdown altered"
 * event only when a value is chosen, then pass it to the caller. The time pickers route a
 * Pair<Date?, Boolean> through a local callback in which a null date means the sheet closed
 * without a choice. Extension helpers read a Date back from platform and library pickers.
 */
package com.evvolor.app.util

import android.content.Context
import android.view.View
import android.widget.TimePicker
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentManager
import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.bgm.ui.bottomsheet.ManualBgmSelectBottomSheet
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.bottomSheet.ValueToSend
import com.evvolor.app.util.bottomSheet.cmAndInch.CmAndInBottomSheet
import com.evvolor.app.util.bottomSheet.medication.DaysOfWeekBottomSheet
import com.evvolor.app.util.bottomSheet.time.DateTimePickerBottomSheet
import com.evvolor.app.util.bottomSheet.weight.WeightBottomSheet
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.bottom_sheet_confirm.headerText
import kotlinx.android.synthetic.main.bottom_sheet_picker.*

/**
 * Result fits in maxLength chars including ellipse: ("abcdefgh", 5) gives "ab...".
 */
fun ellipsize(input: String, maxLength: Int, ellipse: String = "..."): String {
    // The text is cut only when it exceeds maxLength and maxLength leaves room beyond the ellipse.
    // With maxLength 3 and "...", a long input comes back whole.
    return if (input.length > maxLength && input.length >= ellipse.length && maxLength > ellipse.length) {
        input.substring(
            0,
            maxLength - ellipse.length
        ) + ellipse
    } else input
}

/**
 * Without its own JVM name this extension would compile to the same static signature as the
 * top-level ellipsize above.
 */
@JvmName("ellipsizeText")
fun String.ellipsize(maxLength: Int, ellipse: String = "..."): String = ellipsize(this, maxLength, ellipse)

@StabilityInferred(parameters = 0)
class BottomSheetHelpers {

    companion object {

        /**
         * This is the shared body of both list pickers. It shows a NumberPicker over the values'
         * string forms and hands the chosen index, together with the checkbox state, to selected.
         */
        private fun openBottomSheetPickerImplementation(
            title: String? = null,
            headerId: Int? = null,
            context: Context,
            values: List<Any>,
            preSelectedValue: Int? = 0,
            screenSegmentName: String? = null,
            minuteUnit: String? = null,
            withBackAction: Boolean = false,
            withCancelAction: Boolean = true,
            checkboxText: String? = null,
            checkboxDefaultValue: Boolean = false,
            disableDesign: Boolean? = null,
            enabled: Boolean? = null,
            backAction: (() -> Unit)? = null,
            selected: (Pair<Int, Boolean>) -> Unit
        ) {
            // The focused event fires when the sheet opens; the altered event fires only on
            // confirm.
            if (screenSegmentName != null) {
                Segment.reportDropdownFocused(screenSegmentName)
            }

            val dialog = BottomSheetDialog(context)
            dialog.setContentView(R.layout.bottom_sheet_picker)
            // headerSpace is inflated with the given layout. Its back view gets a listener only
            // when backAction is non-null, and a click runs backAction and then dismisses the
            // sheet.
            headerId?.let {
                dialog.headerSpace.setLayoutResource(it)
                dialog.headerSpace.inflate()
                backAction?.let {
                    dialog.backAction.setOnClickListener {
                        backAction.invoke()
                        dialog.dismiss()
                    }
                }
            }
            // A unit label is shown beside the picker, and the picker is narrowed to 300 pixels to
            // make room for it.
            minuteUnit?.let {
                dialog.unit.show()
                dialog.unit.text = minuteUnit
                dialog.picker.layoutParams.width = 300
            }

            // The inside back button runs backAction, if any, and then dismisses the sheet,
            // whether or not a header is set.
            if (withBackAction) {
                dialog.insideBackAction.show()
                dialog.insideBackAction.setOnClickListener {
                    backAction?.invoke()
                    dialog.dismiss()
                }
            }
            title?.let {
                dialog.title.text = it
            } ?: run {
                dialog.title.hide()
            }
            // Each value becomes its string form, so listOf(5, "kg") shows "5" and "kg", and the
            // picker's value is the list index.
            val ary = Array<Any>(values.size) { values[it] }.map { "$it" }.toTypedArray()
            dialog.picker.apply {
                minValue = 0
                maxValue = ary.size - 1
            }
            // A null or negative preselection leaves the picker at index 0.
            preSelectedValue?.let {
                if (it >= 0) {
                    dialog.picker.value = preSelectedValue
                }
            }
            // Labels longer than 30 chars show 27 chars plus "...". The returned index is
            // unaffected.
            dialog.picker.displayedValues = ary.map { it.ellipsize(30) }.toTypedArray()
            // Any non-null enabled, true or false, wraps the picker text.
            enabled?.let {
                dialog.picker.wrapPickerText()
            }


            dialog.show()
            // The checkbox appears only when a text is given. disableDesign true disables it and
            // false enables it.
            checkboxText?.let {
                dialog.checkboxPicker.show()
                dialog.checkboxPicker.text = checkboxText
                dialog.checkboxPicker.isChecked = checkboxDefaultValue
                disableDesign?.let {
                    dialog.checkboxPicker.isEnabled = !disableDesign
                }
            }
            // Without cancel, the row with a lone confirm button replaces the two-button row. Both
            // confirm buttons share one listener.
            if (withCancelAction.not()) {
                dialog.bottomButtonsWithCancel.hide()
                dialog.bottomButtonsWithoutCancel.show()
            }
            // The checkbox state is read even when the checkbox is hidden, so callers without one
            // receive its default state.
            val selectClick: View.OnClickListener = View.OnClickListener {
                if (screenSegmentName != null) {
                    Segment.reportDropdownAltered(screenSegmentName)
                }
                selected(Pair(dialog.picker.value, dialog.checkboxPicker.isChecked))
                dialog.dismiss()
            }
            dialog.confirmBtn?.setOnClickListener(selectClick)
            dialog.confirmBtnNoCancel?.setOnClickListener(selectClick)
            // Cancel closes the sheet without calling selected or backAction.
            dialog.cancelBtn?.setOnClickListener { dialog.dismiss() }
        }

        /**
         * Shows the weight sheet and passes its ValueToSend result to save.
         */
        fun openBottomSheetWeightPicker(
            fragManager: FragmentManager,
            title: String,
            info: String?,
            save: (ValueToSend<Float>) -> Unit,
        ) {
            WeightBottomSheet(
                title,
                info
            ) { save(it) }.apply {
                show(fragManager, "WeightBottomSheet")
            }
        }


        /**
         * Shows CmAndInBottomSheet under its own tag and forwards its ValueToSend result to save.
         */
        fun openBottomSheetCmAndInchPicker(
            fragManager: FragmentManager,
            title: String,
            info: String?,
            save: (ValueToSend<Float>) -> Unit,
        ) {
            CmAndInBottomSheet(
                title,
                info
            ) { save(it) }.apply {
                show(fragManager, "CmAndInBottomSheet")
            }
        }

        /**
         * Opens DateBottomSheetFragment, limited by accessStart, accessEnd and excludes. The sheet
         * reports null on cancel and that case is dropped here, so selected and the altered event
         * fire only when a date is chosen.
         */
        fun openBottomSheetDatePicker(
            fragManager: FragmentManager,
            date: Calendar = Calendar.getInstance(),
            accessStart: Calendar? = null,
            accessEnd: Calendar? = null,
            excludes: Array<Calendar>? = null,
            screenSegmentName: String? = null,
            selected: (Date) -> Unit
        ) {

            if (screenSegmentName != null) {
                Segment.reportDropdownFocused(screenSegmentName)
            }
            DateBottomSheetFragment(
                date,
                accessStart,
                accessEnd,
                excludes
            ) {
                it?.let {
                    if (screenSegmentName != null) {
                        Segment.reportDropdownAltered(screenSegmentName)
                    }
                    selected(it)
                }
            }.apply {
                show(fragManager, "dateFragment")
            }
        }

        /**
         * Follows the same flow as openBottomSheetDatePicker. Arguments go by position, so their
         * order must match DateBottomSheetNewStyleFragment's constructor.
         */
        fun openBottomSheetDatePickerNewStyle(
            fragManager: FragmentManager,
            defaultDate: Calendar = Calendar.getInstance(),
            accessStart: Calendar? = null,
            accessEnd: Calendar? = null,
            isPastTimeAvailable: Boolean = true,
            minuteUnit: Int? = null,
            today: String? = null,
            selectAllDatesBelow: String? = null,
            hideTitle: Boolean = true,
            selectionTitle: String? = null,
            isTimeAvailable: Boolean = true,
            alertMessage: String? = null,
            screenSegmentName: String? = null,
            disabledDaysList: ArrayList<String>? = null,
            calendarTitle: String? = null,
            selected: (Date) -> Unit
        ) {

            if (screenSegmentName != null) {
                Segment.reportDropdownFocused(screenSegmentName)
            }
            DateBottomSheetNewStyleFragment(
                defaultDate,
                accessStart,
                accessEnd,
                isPastTimeAvailable,
                minuteUnit,
                today,
                selectAllDatesBelow,
                hideTitle,
                selectionTitle,
                isTimeAvailable,
                alertMessage,
                disabledDaysList,
                calendarTitle
            ) {
                it?.let {
                    if (screenSegmentName != null) {
                        Segment.reportDropdownAltered(screenSegmentName)
                    }
                    selected(it)
                }
            }.apply {
                show(fragManager, "dateFragment")
            }
        }


        fun openBottomSheetTimePicker(
            fragManager: FragmentManager,
            defaultDate: Date? = Date(),
            interval: Pair<Int, Int>? = null,
            isFuturePicker: Boolean = false,
            defaultSelectedHour: Triple<Boolean, String, String>? = null,
            screenSegmentName: String? = null,
            isPastTimeAvailable: Boolean = true,
            backCallback: (() -> Unit)? = null,
            selected: (Date) -> Unit
        ) {

            if (screenSegmentName != null) {
                Segment.reportDropdownFocused(screenSegmentName)
            }

            // In future mode only the day is taken from defaultDate, and the current time of day
            // is kept. Date.year counts from 1900, hence the + 1900, and a null defaultDate leaves
            // the calendar at now. Otherwise the whole instant of defaultDate, or now, is used.
            val currentDate = Calendar.getInstance().apply {
                if (isFuturePicker) {
                    defaultDate?.run { set(year + 1900, month, date) }
                } else {
                    time = defaultDate ?: Date()
                }
            }
            // A null date means the sheet closed without a choice, which runs backCallback. The
            // Boolean is ignored here.
            val callback: (Pair<Date?, Boolean>) -> Unit = {
                it.first?.let {
                    if (screenSegmentName != null) {
                        Segment.reportDropdownAltered(screenSegmentName)
                    }
                    selected(it)
                } ?: run {
                    backCallback?.invoke()
                }
            }
            // The first five arguments go by position, so they must follow the fragment's
            // constructor order.
            TimeBottomSheetFragment(
                currentDate,
                interval,
                isFuturePicker,
                defaultSelectedHour,
                isPastTimeAvailable,selected=callback
            ).apply {
                show(fragManager, "TimeBottomSheetFragment")
            }
        }


        /**
         * Keeps only the index. backAction is wrapped in a non-null lambda, so with a header the
         * back view always dismisses the sheet, even when no backAction was given.
         */
        fun openBottomSheetPicker(
            title: String? = null,
            headerId: Int? = null,
            context: Context,
            list: List<Any>,
            preSelectedValue: Int? = 0,
            screenSegmentName: String? = null,
            minuteUnit: String? = null,
            withBackAction: Boolean = false,
            withCancelAction: Boolean = true,
            enabled: Boolean? = null,
            backAction: (() -> Unit)? = null,
            selected: (Int) -> Unit
        ) {
            openBottomSheetPickerImplementation(
                title = title,
                headerId = headerId,
                context = context,
                values = list,
                preSelectedValue = preSelectedValue,
                screenSegmentName = screenSegmentName,
                minuteUnit = minuteUnit,
                withBackAction = withBackAction,
                withCancelAction = withCancelAction,
                enabled = enabled,
                backAction = { backAction?.invoke() },
                selected = { selected(it.first) }

            )
        }

        /**
         * Passes both the index and the checkbox state. backAction is forwarded as is, so a null
         * one leaves the header back view without a listener.
         */
        fun openBottomSheetPickerWithCheckBox(
            title: String? = null,
            headerId: Int? = null,
            context: Context,
            list: List<Any>,
            preSelectedValue: Int? = 0,
            screenSegmentName: String? = null,
            minuteUnit: String? = null,
            withBackAction: Boolean = false,
            withCancelAction: Boolean = true,
            checkboxText: String? = null,
            checkboxDefaultValue: Boolean = false,
            disableDesign: Boolean? = null,
            enabled: Boolean? = null,
            backAction: (() -> Unit)? = null,
            selected: (Pair<Int, Boolean>) -> Unit
        ) {
            openBottomSheetPickerImplementation(
                title = title,
                headerId = headerId,
                context = context,
                values = list,
                preSelectedValue = preSelectedValue,
                screenSegmentName = screenSegmentName,
                minuteUnit = minuteUnit,
                withBackAction = withBackAction,
                withCancelAction = withCancelAction,
                checkboxText = checkboxText,
                checkboxDefaultValue = checkboxDefaultValue,
                enabled = enabled,
                disableDesign = disableDesign,
                backAction = backAction,
                selected = selected
            )

        }

        /**
         * The screen event fires on open. Confirm reports confirmSegment if given and runs confirm
         * before dismissing, while cancel always reports cancelSegment.
         */
        fun openSimpleBottomSheet(
            text: String,
            context: Context,
            confirmText: String? = null,
            cancel: String? = null,
            screenName: String? = null,
            confirmSegment: String? = null,
            cancelSegment: String = "cancel",
            confirm: () -> Unit
        ) {
            val dialog = BottomSheetDialog(context)
            screenName?.let {
                Segment.reportScreen(it)
            }
            dialog.setContentView(R.layout.bottom_sheet_confirm)
            dialog.show()
            dialog.headerText.text = text
            confirmText?.let { dialog.confirmBtn.text = it }
            cancel?.let { dialog.cancelBtn.text = it }
            dialog.confirmBtn.setOnClickListener {
                confirmSegment?.let {
                    Segment.reportButton(it)
                }
                confirm()
                dialog.dismiss()
            }
            dialog.cancelBtn.setOnClickListener {
                Segment.reportButton(cancelSegment)
                dialog.dismiss()
            }
        }

        /**
         * Opens ManualBgmSelectBottomSheet preset with defaultValue and forwards the chosen number
         * to save.
         */
        fun openBGBottomSheet(
            fragManager: FragmentManager,
            defaultValue: Float?,
            save: (Float) -> Unit
        ) {
            ManualBgmSelectBottomSheet(
                defaultValue = defaultValue,
            ) {
                save(it)
            }.also {
                it.show(fragManager, "BGM manual")
            }
        }


        /**
         * Returns today's date with the picker's hour and minute. Seconds and milliseconds stay
         * those of the moment of the call.
         */
        fun TimePicker.getTime(): Date {
            return Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour);
                set(Calendar.MINUTE, minute);
            }.time
        }

        /**
         * Writes the selected hour and minute into the given calendar itself, so the caller's
         * calendar changes too. Its date and seconds are kept.
         */
        fun TimePickerDialog.getTime(calendar: Calendar): Date {
            return calendar.apply {
                set(Calendar.HOUR_OF_DAY, selectedTime.hour);
                set(Calendar.MINUTE, selectedTime.minute);
            }.time
        }

        /**
         * The separate JVM name keeps this from clashing with the extension above, which compiles
         * to the same static signature.
         */
        @JvmName("getTimeOf")
        fun getTime(timePicker: TimePickerDialog, calendar: Calendar): Date = timePicker.getTime(calendar)

        /**
         * Puts the selected year, month and day on a fresh calendar, keeping the current time of
         * day.
         */
        fun DatePickerDialog.getDate(): Date {
            return Calendar.getInstance().apply {
                set(selectedDay.year, selectedDay.month, selectedDay.day)
            }.time!!
        }

        /**
         * Unlike openBottomSheetTimePicker, a null date here runs closeCallback. backCallback goes
         * to the fragment as its back action, and isSelectedByDefault is passed as isBackButton.
         */
        fun openBottomSheetTimeListPicker(
            fragManager: FragmentManager,
            defaultDate: Date? = Date(),
            interval: Pair<Int, Int>? = null,
            isFuturePicker: Boolean = false,
            screenSegmentName: String? = null,
            isPastTimeAvailable: Boolean = true,
            itemPrefix: String? = null,
            isSelectedByDefault: Boolean = false,
            backCallback: (() -> Unit)? = null,
            closeCallback: (() -> Unit)? = null,
            selected: (Date) -> Unit
        ) {

            if (screenSegmentName != null) {
                Segment.reportDropdownFocused(screenSegmentName)
            }

            // The initial time is defaultDate, or now when it is null.
            val currentDate = Calendar.getInstance().apply {
                time = defaultDate ?: Date()
            }
            val callback: (Pair<Date?, Boolean>) -> Unit = {
                it.first?.let {
                    if (screenSegmentName != null) {
                        Segment.reportDropdownAltered(screenSegmentName)
                    }
                    selected(it)
                } ?: run {
                    closeCallback?.invoke()
                }
            }
            // No checkbox for this picker
            TimeListBottomSheetFragment(
                currentDate,
                interval,
                isFuturePicker,
                isPastTimeAvailable,
                null,
                title = itemPrefix,
                isBackButton = isSelectedByDefault,
                backAction = backCallback, selected = callback
            ).apply {
                show(fragManager, "TimeBottomSheetFragment")
            }
        }

        /**
         * Works like openBottomSheetTimeListPicker, but the checkbox state travels with the date.
         * selected receives the chosen Date paired with the checkbox value, and a null date runs
         * closeCallback.
         */
        fun openBottomSheetTimeListPickerWithCheckBox(
            fm: FragmentManager,
            defaultDate: Date? = Date(),
            interval: Pair<Int, Int>? = null,
            isFuturePicker: Boolean = false,
            screenSegmentName: String? = null,
            showDismiss: Boolean = true,
            checkboxText: String? = null,
            checkboxDefaultValue: Boolean = false,
            checkboxDisabled: Boolean? = null,
            selectedItem: String? = null,
            listTitle: String? = null,
            isSelectedByDefault: Boolean = false,
            backCallback: (() -> Unit)? = null,
            closeCallback: (() -> Unit)? = null,
            selected: (Pair<Date, Boolean>) -> Unit
        ) {

            if (screenSegmentName != null) {
                Segment.reportDropdownFocused(screenSegmentName)
            }

            val currentDate = Calendar.getInstance().apply {
                time = defaultDate ?: Date()
            }
            val callback: (Pair<Date?, Boolean>) -> Unit = {
                it.first?.let { value ->
                    if (screenSegmentName != null) {
                        Segment.reportDropdownAltered(screenSegmentName)
                    }
                    selected(Pair(value, it.second))
                } ?: run {
                    closeCallback?.invoke()
                }
            }
            // Arguments before backAction go by position, so they must follow the fragment's
            // constructor order.
            TimeListBottomSheetFragment(
                currentDate,
                interval,
                isFuturePicker,
                showDismiss,
                checkboxText,
                checkboxDefaultValue,
                checkboxDisabled, selectedItem, listTitle, isSelectedByDefault,
                backAction = backCallback,
                selected = callback
            ).apply {
                show(fm, "TimeBottomSheetFragment")
            }
        }

        /**
         * Opens DaysOfWeekBottomSheet with arguments in constructor order and forwards the chosen
         * day list and its Boolean flag to selected.
         */
        fun openDaysOfWeekBottomSheet(
            fm: FragmentManager,
            isMultiSelect: Boolean = false,
            selectedWeekDays: List<Int>? = null,
            checkboxText: String? = null,
            checkboxSelected: Boolean = false,
            checkBoxEnabledOverride: Boolean? = null,
            toBackArrow: Boolean = false,
            onBackPress: (() -> Unit)? = null,
            deactivate: (() -> Unit)? = null,
            selected: (List<Int>, dayOfWeek: Boolean) -> Unit,
        ) {
            DaysOfWeekBottomSheet(
                isMultiSelect,
                selectedWeekDays,
                toBackArrow,
                onBackPress,
                deactivate,
                checkboxText,
                checkboxSelected,
                checkBoxEnabledOverride
            ) { days, dayOfWeek -> selected(days, dayOfWeek) }.apply {
                show(fm, "DaysOfWeekBottomSheets")
            }
        }

        /**
         * Opens DateTimePickerBottomSheet over datesList and time and forwards the chosen Calendar
         * to selected. deactivate and confirmClick are handed to the sheet unchanged.
         */
        fun openDateTimePickerBottomSheet(
            fragManager: FragmentManager,
            onlyStartDate: Boolean = false,
            datesList: List<Date>,
            time: String,
            minuteUnit: Int? = null,
            canDeleteReminder: Boolean = false,
            deactivate: (() -> Unit)? = null,
            confirmClick: (() -> Unit)? = null,
            selected: (Calendar) -> Unit
        ) {
            DateTimePickerBottomSheet(
                onlyStartDate,
                datesList,
                time,
                minuteUnit,
                canDeleteReminder,
                deactivate,
                confirmClick
            ) { selected(it) }.apply {
                show(fragManager, "DateTimePickerBottomSheet")
            }
        }
    }
}
