/*
 * Shows the activity being edited, with its image and name, and offers edit and delete actions.
 * The image and name come from observing selectedActivityType on the view model shared with the
 * host bottom sheet. Edit moves the host to the Details stage. Delete opens a confirmation sheet,
 * and confirming calls deleteOldDate(true) on the view model.
 */
package com.evvolor.app.domains.activity.manual

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.activity.getDrawableByType
import com.evvolor.app.domains.activity.getLocalizedName
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.replacePlaceHolder
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlinx.android.synthetic.main.bottom_sheet_activity_edit_delete.*

class ManualActivityEditFragment: AnalyticsFragment(R.layout.bottom_sheet_activity_edit_delete) {
    override fun getScreenName() = "Activity Edit"


    internal lateinit var addManualActivityViewModel: AddManualActivityViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null parentFragment makes this cast throw; the parent's store yields the instance the
        // host already filled.
        addManualActivityViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(AddManualActivityViewModel::class.java)
        addManualActivityViewModel.selectedActivityType.observe(viewLifecycleOwner) {
            // Throws if selectedActivityType is emitted as null.
            val activityName = it!!.activityName
            val manualActivityType = it.type

            activityImage.setImageResource(manualActivityType.getDrawableByType())
            // A custom "other" activity shows its own name, every other type its localized name
            this.activityName.text = (manualActivityType != ManualActivityType.other || activityName.isNullOrEmpty())
                    .iflet(manualActivityType.getLocalizedName()) ?: activityName
        }

        editBtn.setOnClickListener {
            addManualActivityViewModel.stages.value = ManualActivityBottomSheet.Stage.Details
        }

        deleteBtn.setOnClickListener {
            // Tapping delete with nothing selected does nothing.
            val manualType: ManualActivityType = addManualActivityViewModel.selectedActivityType.value?.type ?: return@setOnClickListener
            // Same naming rule as the observer: type other named "Yoga" gives "Yoga", any other
            // type gives its localized name.
            val name = ((manualType != ManualActivityType.other ||
                    addManualActivityViewModel.selectedActivityType.value?.activityName.isNullOrEmpty())
                    .iflet(manualType.getLocalizedName()) ?: addManualActivityViewModel.selectedActivityType.value?.activityName)

            // Name is null only when the rule falls back to a missing activityName, and then no
            // dialog opens.
            if (name != null)
                // The name fills the placeholder in Delete_activity_text, and the dialog uses the
                // parent fragment's context.
                BottomSheetHelpers.openSimpleBottomSheet(Dictionary.get("Delete_activity_text").replacePlaceHolder(name),
                        requireParentFragment().requireContext(),
                        Dictionary.get("Delete_confirmation_button"),
                        Dictionary.get("Deletion_cancel_button"),
                        "Activity Confirm Delete",
                        "confirm delete",
                        "cancel delete") { addManualActivityViewModel.deleteOldDate(true) }
        }
    }
}
