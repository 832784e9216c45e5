/*
 * Runs a multi-step flow inside one bottom sheet for changing when a medication is taken,
 * including the weekdays for weekly schedules. The sheet and its child fragment share one
 * EditReportMedicationViewModel. Every step is driven by writing a Stage to stageUpdateIntakeTime,
 * which the sheet observes to swap content, open a picker or dismiss itself. A weekly schedule
 * goes Details, EditDay, EditTime, while other schedules go Details, EditTime. Saving a time posts
 * it to the server, and only a successful result resets the stored popup show count and ends the
 * flow with Done.
 */
package com.evvolor.app.domains.medication.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.medication.model.EditReportMedicationViewModel
import com.evvolor.app.domains.medication.model.MedicationUpdateTakeTimeData
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

class UpdateMedIntakeTimeBottomSheet: BaseBottomSheet() {

    private val TAG = "UpdateMedIntakeTimeBottomSheet"
    /**
     * Scoped to this sheet, so the child fragment that looks it up through its parent fragment
     * gets this same instance, and its stage writes reach the observer below.
     */
    private lateinit var viewModel: EditReportMedicationViewModel
    /**
     * Time the time picker opens preselected on, written only by the last-schedule observer.
     */
    private lateinit var scheduleTime: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[EditReportMedicationViewModel::class.java]

        viewModel.getLastMedicationSchedule().observe(viewLifecycleOwner) {
            // Only the first scheduled time is used; with no schedule or an empty times list the
            // picker starts at "10:00".
            scheduleTime = it?.times?.firstOrNull() ?: "10:00"
            viewModel.weekdays = it?.weekDays
        }

        // Single dispatcher for the whole flow: each stage maps to one UI action, and Done and
        // Cancel are handled identically by closing the sheet.
        viewModel.stageUpdateIntakeTime.observe(viewLifecycleOwner) {
            when(it) {
                Stage.Details -> {
                    val updateIntakeFragment = UpdateMedIntakeTimeFragment()
                    replaceFragment(updateIntakeFragment)
                }
                Stage.EditTime -> openIntakeTimeBottomSheet()
                Stage.EditDay -> openIntakeDayBottomSheet()
                Stage.Cancel, Stage.Done -> dismiss()
            }
        }
    }

    /**
     * Rewrites the stored MedicationUpdateTakeTimeData with a show count of 0 while keeping its
     * startDateToCheck; does nothing if the key is absent or the JSON parses to null.
     */
    private fun resetPopupShownCount() {
        val sp = Core.getInstance().sharedPreferences
        val json = sp.getString("MedicationUpdateTakeTimeData", null)
        if (json != null) {
            val updateData = Gson().fromJson(json, MedicationUpdateTakeTimeData::class.java)
            if (updateData != null) {
                val newData = MedicationUpdateTakeTimeData(0, updateData.startDateToCheck)
                val newJson = Gson().toJson(newData)
                Logger.d("UpdateIntakeTimeManager", "updateMedicationIntakeTimeData(): ${newData.popupShowCount} / ${newData.startDateToCheck}")
                sp.edit().putString("MedicationUpdateTakeTimeData", newJson).apply()
            }
        }
    }

    /** region Bottom sheets */
    private fun openIntakeTimeBottomSheet() {
        // The pickers are opened on the hosting activity's fragment manager, so they are separate
        // sheets rather than children of this one.
        val fm = (context as AppCompatActivity).supportFragmentManager

        BottomSheetHelpers.openBottomSheetTimeListPickerWithCheckBox(
            fm = fm,
            screenSegmentName = "Update med intake time",
            showDismiss = false,
            selectedItem = scheduleTime,
            listTitle = Dictionary.get("Taken_time_header"),
            selected = {
                val takenTime = it.first
                viewModel.takenTime = Utils.timeFormat(takenTime, true)
                Logger.d(TAG, "Update intake time to: $takenTime")

                Segment.reportButton("save")

                sendDataToServer()
            })
    }

    private fun openIntakeDayBottomSheet() {
        val fm = (context as AppCompatActivity).supportFragmentManager

        // Back returns to Details; choosing days stores them on the view model and then sets
        // EditTime, so the time picker always follows the day picker.
        BottomSheetHelpers.openDaysOfWeekBottomSheet(
            fm = fm,
            selectedWeekDays = viewModel.weekdays,
            onBackPress = {
                viewModel.stageUpdateIntakeTime.value = Stage.Details
            },
            toBackArrow = true,
            selected = { list, isModified ->
                viewModel.weekdays = list

                viewModel.stageUpdateIntakeTime.value = Stage.EditTime
                Logger.d(TAG, "updating medication week days to: ${list.first()}")

                Segment.reportButton("day select")
            }
        )
    }
    /** endregion */

    private fun sendDataToServer() {
        val loader = EvvolorLoadingDialog(requireContext(), Dictionary.get("Loading_sending_data"))
        loader.show()
        // Dismisses the loader if the view is destroyed before a result arrives, so the dialog
        // does not outlive the sheet.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) loader.dismiss()
        })

        // Every emitted result dismisses the loader, but only SUCCESS resets the popup count and
        // moves to Done; on any other status the sheet stays open on the picker step.
        viewModel.sendTimeToServer().observe(viewLifecycleOwner) { result ->
            if (result.status == Status.SUCCESS) {
                resetPopupShownCount()

                viewModel.stageUpdateIntakeTime.value = Stage.Done
            }

            loader.dismiss()
        }
    }

    enum class Stage {
        Details,
        EditDay,
        EditTime,
        Done,
        Cancel
    }
}
