/*
 * Shows the closing step of the manual activity flow, picking its emoji and texts from the
 * activity's goal state. The image and texts change each time goalAchievedManual emits. The
 * Continue button then hands control back by writing Stage.Done into the parent fragment's view
 * model. Both view models are fetched in onViewCreated, before the observer and click listener
 * that use them are set up.
 */
package com.evvolor.app.domains.activity.manual

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.get
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.ActivityGoalPopupDisplay
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger

class ManualActivitySuccessFragment: AnalyticsFragment(R.layout.fragment_manual_activity_success_sw) {

    /**
     * Scoped to the parent fragment, so this screen and its host share the same stages value.
     */
    private lateinit var addManualActivityViewModel: AddManualActivityViewModel
    /**
     * Scoped to the hosting activity, so goal state set by other screens is visible here.
     */
    private lateinit var activityGoalModel: ActivityGoalModel

    override fun getScreenName() = "Report Activity Summary"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must sit inside a parent fragment; if parentFragment is null, this cast
        // throws.
        addManualActivityViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get()
        activityGoalModel = ViewModelProvider(requireActivity()).get()

        // The observer is tied to viewLifecycleOwner, so requireView() inside it always finds a
        // live view and updates stop when the view is destroyed.
        activityGoalModel.goalAchievedManual.observe(viewLifecycleOwner) {
            Logger.d("ManualActivitySuccessFragment", "shows with $it")
            when (it) {
                ActivityGoalPopupDisplay.daily -> {
                    requireView().findViewById<ImageView>(R.id.icMaskSuccess)
                        .setImageResource(R.drawable.ic_goal_reached_emoji)
                    requireView().findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Daily_goal_met_header")
                    requireView().findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey(
                        "Daily_goal_met_body",
                        UserEvvolor.getInstance().fNameUser
                    )
                }
                // Plain and advanced weekly results share the same weekly header and body, both
                // personalised with fNameUser.
                ActivityGoalPopupDisplay.week, ActivityGoalPopupDisplay.advanced_week -> {
                    requireView().findViewById<ImageView>(R.id.icMaskSuccess)
                        .setImageResource(R.drawable.ic_goal_reached_emoji)
                    requireView().findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Weekly_goal_met_header")
                    requireView().findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey(
                        "Weekly_goal_met_body",
                        UserEvvolor.getInstance().fNameUser
                    )
                }
                // No goal reached: a different emoji and generic logged texts without the user's
                // name.
                ActivityGoalPopupDisplay.none -> {
                    requireView().findViewById<ImageView>(R.id.icMaskSuccess)
                        .setImageResource(R.drawable.ic_success_dialog_emoji)
                    requireView().findViewById<DictionaryTextView>(R.id.successHeader).setTextKey("Activity_logged_success_header")
                    requireView().findViewById<DictionaryTextView>(R.id.successSubtitle).setTextKey("Activity_logged_success_subheader")
                }
                else -> {}
            }
        }

        // Continue only publishes Stage.Done on the shared stages value; acting on it is left to
        // whoever observes that view model.
        requireView().findViewById<DictionaryButton>(R.id.continueBtn).setOnClickListener {
            addManualActivityViewModel.stages.value = ManualActivityBottomSheet.Stage.Done
        }
    }
}
