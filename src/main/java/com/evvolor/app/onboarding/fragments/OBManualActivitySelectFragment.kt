/*
 * Shows the manual activity types as a selectable list during onboarding, restores earlier picks
 * when the view is created and writes the current picks back in save(). Picks travel as integer
 * positions in ManualActivityType.values(): onViewCreated maps stored positions to enum values and
 * marks matching adapter rows, and save() maps selected rows back to positions. A fragment-scoped
 * view model reloads the adapter's types whenever its activity list changes.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.activity.ActivityItemRow
import com.evvolor.app.domains.activity.adapter.ManualActivityTypesAdapter
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.onboarding.activity.AddCustomActivityBottomSheet
import com.evvolor.app.onboarding.activity.AddCustomActivityViewModel
import com.evvolor.app.onboarding.activity.EditCustomActivityBottomSheet
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import kotlinx.android.synthetic.main.fragment_ob_select_manual_activity.*

@StabilityInferred(parameters = 0)
class OBManualActivitySelectFragment : OBBaseFragment(R.layout.fragment_ob_select_manual_activity) {
    override val hasOption: Boolean get() = false
    override fun save() {
        // save() relies on onViewCreated having installed a ManualActivityTypesAdapter on typesRV,
        // otherwise this cast throws.
        val list = typesRV.adapter as ManualActivityTypesAdapter

        val types = ArrayList<ActivityItemRow>()
        list.types.forEach {
            if (it.selected)
                types.add(it)
        }

        // Selected activity types are stored by their position in ManualActivityType
        saveScreenChoice(types.map {
            // For example, a selected row whose type is third in values() is stored as 2.
            ManualActivityType.values().indexOf(it.manualActivityType)
        }.toList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        var fromGoalSuggestion = false

        arguments?.let {
            fromGoalSuggestion = it.getBoolean("fromGoalSuggestion", false)
        }
        // Bottom-sheet parameters are applied before the base onViewCreated runs, and the
        // analytics screen name depends on the entry point.
        if (fromGoalSuggestion) {
            setParamsForBottomSheet()
            Segment.reportScreen("Activity Select Types")
        } else
            Segment.reportScreen("Activity Type")
        super.onViewCreated(view, savedInstanceState)
        val adapter = ManualActivityTypesAdapter(
            isOnboarding = true
        ) { it: ActivityItemRow, position: Int ->
            Segment.reportButton("activity type ${it.manualActivityType.ordinal}")
            // Only the "other" type gets special handling here, while every tap is reported with
            // the enum ordinal and ends with a redraw of the whole list.
            if (it.manualActivityType == ManualActivityType.other) {
                // With this sub-feature on, "other" toggles like a plain checkbox; otherwise a
                // custom row opens the edit sheet keyed by its text, and a non-custom one opens
                // the add sheet.
                if (ActivityFeatures.getSubFeature("DISABLE_PERSONAL_OTHER_ACTIVITY")) {
                    it.selected = !it.selected
                } else if (it.isCustom) {
                    val dialog = EditCustomActivityBottomSheet()
                    dialog.arguments = bundleOf("SELECTED_ITEM_KEY" to it.text)
                    dialog.show(childFragmentManager, null)
                } else {
                    val sheetFragment = AddCustomActivityBottomSheet()
                    sheetFragment.show(childFragmentManager, null)
                }
            }
            typesRV.adapter?.notifyDataSetChanged()
        }

        typesRV.adapter = adapter

        val prevSelected = ArrayList<ManualActivityType>()
        (getScreenChoice(ArrayList<ManualActivityType>()) as List<Int>).forEach {
            prevSelected.add(ManualActivityType.values()[it])
        }

        adapter.types.forEach {
            it.selected = prevSelected.contains(it.manualActivityType)
        }
        // Scoped to this fragment and observed with the view lifecycle, so each change to
        // allActivities reloads the adapter's types only while the view exists.
        addedActivityViewModel = ViewModelProvider(this).get(AddCustomActivityViewModel::class.java)
        addedActivityViewModel.allActivities.observe(viewLifecycleOwner, Observer {
            adapter.loadAllTypes()
        })
    }

    override fun getScreenName(): String {
        return ""
    }

    private lateinit var addedActivityViewModel: AddCustomActivityViewModel
}
