/*
 * Shows one day's medication doses in a list, where the user can open a dose for editing in a
 * bottom sheet or report it as taken or skipped. onViewCreated creates a fragment-scoped view
 * model, wires the adapter callbacks and observes the items with the view lifecycle. Only after
 * that is the day's date handed to the view model. Take and skip both go through report, which
 * sends the item's own time and date with the chosen status.
 */
package com.evvolor.app.domains.medication.ui.domain

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.adapter.onedefault.OneDefaultMedicationAdapter
import com.evvolor.app.domains.medication.model.MedicationItem
import com.evvolor.app.domains.medication.model.onedefault.OneDefaultMedicationViewModel
import com.evvolor.app.domains.medication.ui.bottomsheet.EditReportBottomSheet
import com.evvolor.app.lib.DayFragment
import com.evvolor.app.util.toVisibility
import com.evvolor.medication.models.MedicationMeasurement

/**
 * One day of the medication page: the day's doses (or the scheduled default) with take, skip and edit.
 */
@Keep
class MedicationDayFragment : DayFragment(R.layout.fragment_medication_day) {
    /**
     * Set in onViewCreated; report reads it, and report is only reached from adapter callbacks
     * created after it is set.
     */
    private lateinit var medicationsDayViewModel: OneDefaultMedicationViewModel

    override fun getScreenName() = "Medication Day"

    /**
     * Looked up on each read from the current view, so it is null before the view exists and after
     * it is destroyed.
     */
    override val dayLayout: ViewGroup?
        get() = view?.findViewById(R.id.medicationDayLayout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so each day page gets its own view model rather than sharing
        // one with the activity.
        medicationsDayViewModel = ViewModelProvider(this)[OneDefaultMedicationViewModel::class.java]

        // The three lambdas are passed by position: edit first, then take, then skip, so their
        // order must match the adapter's constructor.
        val adapter = OneDefaultMedicationAdapter(
            { EditReportBottomSheet(it).show(childFragmentManager, "EditReportBottomSheet") },
            { report(it, MedicationMeasurement.Status.Taken) },
            { report(it, MedicationMeasurement.Status.Skipped) }
        )
        view.findViewById<RecyclerView>(R.id.medicationsRV).adapter = adapter

        // Days off the schedule show no dose, only the not-scheduled text.
        medicationsDayViewModel.getMedicationItems().observe(viewLifecycleOwner) { (items, isInSchedule) ->
            adapter.setList(if (isInSchedule) items.toMutableList() else mutableListOf())
            view.findViewById<View>(R.id.notScheduledText).visibility = (!isInSchedule).toVisibility()
            // Runs after every update, because the list can switch between full and empty.
            adjustLayoutHeight()
        }
        // The date comes from DayFragment and is passed only after the observer is attached.
        medicationsDayViewModel.setDate(date)
    }

    private fun report(item: MedicationItem, status: MedicationMeasurement.Status) {
        // Take and skip send the same item.timeUi and item.date; only the status differs.
        medicationsDayViewModel.reportMedication(item, item.timeUi, item.date, status)
    }
}
