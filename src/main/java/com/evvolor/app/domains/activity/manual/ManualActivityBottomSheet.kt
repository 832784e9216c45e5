/*
 * Runs a manual activity flow inside a bottom sheet, showing one child fragment per stage of the
 * shared AddManualActivityViewModel. On view creation it reads an optional existing activity from
 * the arguments to start in Edit and sets forDate. While the sheet's view exists, it sets the
 * static ActivityGoalModel.isManualMode flag. Child fragments get the same view model through
 * their parent and move the flow on by writing stages, and Done closes the sheet.
 */
package com.evvolor.app.domains.activity.manual

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.model.ManualActivityModel
import com.evvolor.app.uilib.BaseBottomSheet
import java.util.Date

class ManualActivityBottomSheet : BaseBottomSheet() {

    /**
     * Each value picks one child fragment in the stages observer, except Done, which closes the
     * sheet.
     */
    enum class Stage {
        Edit,
        Select,
        Details,
        Success,
        Done
    }

    private lateinit var addManualActivityViewModel: AddManualActivityViewModel
    private lateinit var activityGoalModel: ActivityGoalModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val oldDateObj = arguments?.getParcelable<ManualActivityModel>("manual_activity_model")
        // Scoped to this sheet so child fragments fetching it from parentFragment share this
        // instance.
        addManualActivityViewModel = ViewModelProvider(this).get(AddManualActivityViewModel::class.java)
        activityGoalModel = ViewModelProvider(requireActivity()).get(ActivityGoalModel::class.java)

        ActivityGoalModel.isManualMode = true

        if (oldDateObj != null) {
            addManualActivityViewModel.selectedActivityType.value = oldDateObj
            addManualActivityViewModel.stages.value = Stage.Edit
            // Copies the existing entry's date back out of selectedActivityType, which was just
            // set.
            addManualActivityViewModel.oldDate = addManualActivityViewModel.selectedActivityType.value?.date
        }

        addManualActivityViewModel.forDate.apply {
            // A bundle without "for_date" gives 0, so the current time is used only when arguments
            // is null.
            timeInMillis = arguments?.getLong("for_date") ?: Date().time
        }

        addManualActivityViewModel.stages.observe(viewLifecycleOwner) {
            val fragment = when (it) {
                Stage.Edit -> ManualActivityEditFragment()
                Stage.Select -> ManualActivitySelectFragment()
                Stage.Details -> SelectedManualActivityDetailsFragment()
                Stage.Success -> ManualActivitySuccessFragment()
                Stage.Done -> {
                    // The when expression still needs a Fragment, so an empty one is committed as
                    // the sheet dismisses.
                    Fragment().also {
                        dismissAllowingStateLoss()
                    }
                }
            }
            replaceFragment(fragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the flag set in onViewCreated.
        ActivityGoalModel.isManualMode = false
    }

    private fun replaceFragment(fragment: Fragment) {
        // Replacing in one container keeps only the current stage's fragment shown.
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    companion object
}
