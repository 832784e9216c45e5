/*
 * Lists manual activity types and, on a tap, stores a new ManualActivityModel in the shared view
 * model and moves the host sheet to Details. The new model's date comes from forDate, which the
 * host set from its arguments. A custom row also carries its text as the activity name.
 */
package com.evvolor.app.domains.activity.manual

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.activity.ActivityItemRow
import com.evvolor.app.domains.activity.adapter.ManualActivityTypesAdapter
import com.evvolor.app.domains.activity.model.ManualActivityModel
import kotlinx.android.synthetic.main.fragment_select_manual_activity.*

class ManualActivitySelectFragment: AnalyticsFragment(R.layout.fragment_select_manual_activity) {
    override fun getScreenName() = "Report Activity Type Selection"
    private lateinit var addManualActivityViewModel: AddManualActivityViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent's store gives the same view model the host bottom sheet created.
        addManualActivityViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(AddManualActivityViewModel::class.java)

        typesRV.adapter = ManualActivityTypesAdapter { item: ActivityItemRow, _ ->
            Segment.reportButton("activity type ${item.manualActivityType.ordinal}")
            // The selection is set before the stage changes, so it is already in place when the
            // host swaps fragments.
            addManualActivityViewModel.selectedActivityType.value = ManualActivityModel(item.manualActivityType,
                    date = addManualActivityViewModel.forDate.time,
                    activityName = if (item.isCustom) item.text else null,
                    isCustom = item.isCustom)
            // Moves on to the details stage.
            addManualActivityViewModel.stages.value = ManualActivityBottomSheet.Stage.Details
        }
    }
}
