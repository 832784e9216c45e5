/*
 * Edits one already-listed medication dose (dosage, time, weekday and taken/skipped status) inside
 * a bottom sheet and submits the result. onViewCreated takes two view models from the parent
 * fragment's store, seeds EditReportMedicationViewModel from the item, fills the fields and wires
 * the listeners. Each picker callback writes its choice into that view model and refreshes the
 * matching field. save compares the view model with the item, sends it, updates the item and hands
 * it to MedicationsDayViewModel.reportMedication. The shared stage LiveData is then set to Info or
 * Done so the parent sheet can switch pages.
 */
package com.evvolor.app.domains.medication.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.medication.model.EditReportMedicationViewModel
import com.evvolor.app.domains.medication.model.MedicationItem
import com.evvolor.app.domains.medication.model.MedicationsDayViewModel
import com.evvolor.app.domains.medication.model.Weekday
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.ScheduleType
import java.util.Date
import kotlinx.android.synthetic.main.bottom_sheet_edit_report_medication.*

class EditReportFragment(private val medicationItem: MedicationItem) :
    AnalyticsFragment(R.layout.bottom_sheet_edit_report_medication) {
    override fun getScreenName() = "Edit report bottom sheet"
    // Assigned only in onViewCreated, so reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var editMedicationViewModel: EditReportMedicationViewModel
    private lateinit var medicationsDayViewModel: MedicationsDayViewModel
    private val TAG = "EditMedicationBottomSheet"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both view models come from the parent fragment's ViewModelStore, so their state is
        // shared with the parent sheet; the cast fails if this fragment has no parent fragment.
        medicationsDayViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner)[MedicationsDayViewModel::class.java]
        editMedicationViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner)[EditReportMedicationViewModel::class.java]
        // Seeding must happen before the listeners are wired, because every picker reads its
        // preselected value from this view model; the flag passed is the inverse of enableEditing.
        editMedicationViewModel.setInitialData(medicationItem, !enableEditing())
        setDataToUI()
        setStatusButtons(medicationItem.status)
        subscribeButtons()
    }


    private fun subscribeButtons() {
        infoBtn.setOnClickListener {
            // Only signals the parent through the shared stage; this fragment does not navigate
            // itself.
            editMedicationViewModel.stage.value = EditReportBottomSheet.Stage.Info
        }
        etDosage.setOnClickListener {
            editDosage()
        }
        etTime.setOnClickListener {
            editTime()
        }
        etDay.setOnClickListener {
            editDayOfWeek()
        }
        // The save button goes through validate, while the status-button callbacks below call save
        // directly.
        save.setOnClickListener {
            if (validate()) {
                save()
            }
        }
        // A true flag saves at once; a false one may put the time back to the schedule time when
        // the status is Removed.
        statusButtons.setOnTakeClickListener {
            if(it){
                save()
            }else{
                restoreTimeToScheduleIfNeeded()
            }
        }
        statusButtons.setOnSkipClickListener {
            if(it){
                save()
            }else{
                restoreTimeToScheduleIfNeeded()
            }
        }
    }

    private fun validate(): Boolean {
        val reportedFor = editMedicationViewModel.reportedFor
        val weekdays = editMedicationViewModel.weekdays
        // True only when both values are set and the date of the first chosen weekday, taken
        // within reportedFor's week, is later than now. For example, with reportedFor on a Monday
        // and Friday chosen, this is true while that Friday is still ahead.
        val isDateChanged = (reportedFor != null &&
                weekdays != null) && with(AppUtils) {
            DateUtils.getWeekdayDate(
                reportedFor,
                weekdays.first()
            ).toServerString().toDate()
        }.after(
            Date()
        )

        // The day field passes unless the chosen status counts as reported and the chosen day is
        // still in the future.
        return tilDay.validate(
            Dictionary.get("Day_per_take_inline_error"),
            !MedicationsUtils.isReportedStatus(statusButtons.status.ordinal) || !isDateChanged
        )
    }

    private fun restoreTimeToScheduleIfNeeded() {
        // Any other status keeps the time the user picked.
        if (statusButtons.status == MedicationMeasurement.Status.Removed) {
            editMedicationViewModel.takenTime = medicationItem.scheduleTime
            etTime.setText(Utils.timeFormat(Utils.parseTime(medicationItem.scheduleTime)))
        }
    }

    private fun save() {
        // When nothing differs from the item, nothing is sent or reported, but the stage still
        // moves to Done.
        if (editMedicationViewModel.isDataChanged(
                medicationItem,
                statusButtons.status
            )
        ) {

            editMedicationViewModel.sendDataToServer()
            editMedicationViewModel.status = statusButtons.status
            // Computed before the next line overwrites the item's dosage; after that the
            // comparison would always be equal.
            val isDosageChanged = medicationItem.dosage != editMedicationViewModel.takenDosage
            medicationItem.dosage = editMedicationViewModel.takenDosage
            val localDate = editMedicationViewModel.takenDate
            val localTime = editMedicationViewModel.takenTime

            // Must run before reportMedication, which receives the item with its updated
            // reportedFor.
            changeReportedForIfNeeded()
            medicationsDayViewModel.reportMedication(
                medicationItem,
                localTime,
                localDate,
                editMedicationViewModel.status,
                isDosageChanged,
                editMedicationViewModel.isOneTimeSchedule,
                editMedicationViewModel.isOneTimeDateSchedule,
                true
            )
        }
        editMedicationViewModel.stage.value = EditReportBottomSheet.Stage.Done
    }

    private fun changeReportedForIfNeeded() {
        // With no weekday chosen, reportedFor stays unchanged. Otherwise, if the chosen days
        // differ from the item's and this is not a one-time date, reportedFor moves to the first
        // chosen weekday in the same week.
        editMedicationViewModel.weekdays?.let {
            val shouldShiftReportedForByNumberOfDays = it != medicationItem.weekDays &&
                    !editMedicationViewModel.isOneTimeDateSchedule

            if (shouldShiftReportedForByNumberOfDays) {
                val weekDaysDate = DateUtils.getWeekdayDate(medicationItem.reportedFor, it.first())
                medicationItem.reportedFor = weekDaysDate
            }
        }
    }


    private fun setStatusButtons(status: MedicationMeasurement.Status) {
        statusButtons.status = status;
        // Undefined and Removed hide the buttons, but the status is still stored on them, so save
        // reads it.
        statusButtons.visibility = when (status) {
            MedicationMeasurement.Status.Undefined -> View.GONE
            MedicationMeasurement.Status.Removed -> View.GONE
            else -> View.VISIBLE
        }
    }

    private fun setDataToUI() {
        // Both sub-features default to off, which hides the amount field and the top details.
        val showAdvancedScheduleSettings =
            MedicationFeatures.getSubFeature("EDIT_REPORT_SHOW_AMOUNT", false)
        val topDetailsEnabled =
            MedicationFeatures.getSubFeature("EDIT_REPORT_TOP_DETAILS", false)
        tilAmount.isVisible =
            showAdvancedScheduleSettings
        topDetails.isVisible =
            topDetailsEnabled
        title.text = medicationItem.name
        if (topDetailsEnabled) {
            // Observed with the view's lifecycle, so the start date keeps updating until the view
            // is destroyed; a null schedule passes null updatedAtLocal to the converter.
            medicationsDayViewModel.firstMedSchedule.observe(viewLifecycleOwner) { medicationSchedule: MedicationSchedule? ->
                startDateText.text = Utils.dateFormat(
                    Utils.convertServerStringToDate(medicationSchedule?.updatedAtLocal)
                )
            }
            frequencyText.text = medicationItem.frequency
            amountText.text = medicationItem.formText()
        }
        // A missing amount is shown as 1.
        etAmount.setText(medicationItem.formText(medicationItem.amount ?: 1f))
        etDosage.setText(medicationItem.dosageText)
        etTime.setText(Utils.timeFormat(Utils.parseTime(medicationItem.timeUi)))
        // The day field is filled and shown only for weekly schedules whose first stored day maps
        // to a Weekday; only that first day is displayed.
        if (isWeeklySchedule()) {
            val weekDays = medicationItem.weekdaysOrOneTimeDate
            if (weekDays.isNotEmpty()) {
                val weekDay = Weekday.getById(weekDays.first())
                weekDay?.let {
                    etDay.setText(Dictionary.get(it.dayTextKey))
                    with(AppUtils) { tilDay.show() }
                }
            }
        }
    }

    // Looks up the schedule type by medicationsDayViewModel.medicationId, whereas enableEditing
    // uses medicationItem.id.
    private fun isWeeklySchedule() =
        MedicationsUtils.isScheduleType(medicationsDayViewModel.medicationId, ScheduleType.Weekly)

    private fun editTime() {
        // Casting context to AppCompatActivity fails if the fragment is hosted by any other kind
        // of context.
        BottomSheetHelpers.openBottomSheetTimeListPickerWithCheckBox(
            (context as AppCompatActivity).supportFragmentManager,
            screenSegmentName = "Dosage Time Selection",
            checkboxDisabled = !enableEditing(),
            checkboxDefaultValue = editMedicationViewModel.isOneTimeSchedule,
            selectedItem = editMedicationViewModel.takenTime,
            checkboxText = Dictionary.get("Set_different_taketime_option"),
            listTitle = Dictionary.get("Time_per_take_inline")
        ) {
            val time = it.first

            etTime.setText(Utils.timeFormat(time))
            // The display text and the stored value use two different formats of the same time;
            // the second, selected by true, is what the view model keeps.
            val formattedDate: String = Utils.timeFormat(time, true)
            editMedicationViewModel.takenTime = formattedDate
            editMedicationViewModel.isOneTimeSchedule = it.second
            Logger.d(TAG, it.second.toString())
        }
    }

    private fun editDosage() {
        // The picker works on these strings; the preselected index is -1 when no entry equals the
        // String form of the current float dosage.
        val values = MedicationFeatures.getDoses(medicationItem.id)
        BottomSheetHelpers.openBottomSheetPickerWithCheckBox(
            Dictionary.get("Dosage_inline"),
            headerId = null,
            context = requireContext(),
            values,
            preSelectedValue = values.indexOf(editMedicationViewModel.takenDosage.toString()),
            screenSegmentName = "Dosage Selection",
            minuteUnit = Dictionary.get("mg_label"),
            checkboxText = Dictionary.get("Set_different_dosage_option"),
            checkboxDefaultValue = editMedicationViewModel.isOneTimeDosage,
            disableDesign = !enableEditing()
        ) { result: Pair<Int, Boolean> ->
            val dosage = values[result.first].toFloat()
            // The dosage is parsed back to Float from the chosen string, so the view model and the
            // item store floats, not picker indices.
            editMedicationViewModel.takenDosage = dosage
            editMedicationViewModel.isOneTimeDosage = result.second
            etDosage.setText(MedicationItem.getDosageText(dosage))
            Logger.d(TAG, result.second.toString())
        }
    }

    private fun editDayOfWeek() {
        // The one-time checkbox override is set when editing is locked or the item's status
        // already counts as reported.
        BottomSheetHelpers.openDaysOfWeekBottomSheet(
            (context as AppCompatActivity).supportFragmentManager,
            selectedWeekDays = editMedicationViewModel.weekdays,
            checkboxText = Dictionary.get("Set_different_takeday_option"),
            checkboxSelected = editMedicationViewModel.isOneTimeDateSchedule,
            checkBoxEnabledOverride = !enableEditing() || MedicationsUtils.isReportedStatus(medicationItem.status.ordinal),
        ) { selectedDays: List<Int>, isOneTimeDateSchedule: Boolean ->
            val day = Weekday.getById(selectedDays.first())
            // If the first chosen id maps to no Weekday, the whole selection is discarded and the
            // view model is left as it was.
            day?.let {
                editMedicationViewModel.weekdays = selectedDays
                editMedicationViewModel.isOneTimeDateSchedule = isOneTimeDateSchedule
                // The taken date is the first chosen weekday within reportedFor's week, the same
                // rule changeReportedForIfNeeded applies on save.
                editMedicationViewModel.takenDate =
                    DateUtils.getWeekdayDate(medicationItem.reportedFor, selectedDays.first())
                etDay.setText(Dictionary.get(it.dayTextKey))
                Logger.d(
                    TAG,
                    "updating medication week days to: $it"
                )
            }
        }
    }


    private fun enableEditing(): Boolean {
        // weekly schedules are editable within the reported week, others only on the reported day
        val scheduleType =
            MedicationData.getMedicationScheduleType(medicationItem.id)
        return when (scheduleType) {
            ScheduleType.Weekly -> DateUtils.isCurrentlySameWeekAsDate(medicationItem.reportedFor)
            else -> with(AppUtils) {
                // Both sides are compared in their server-string form, so the match depends only
                // on what that format keeps.
                Date().toServerString() == medicationItem.reportedFor.toServerString()
            }
        }
    }

}
