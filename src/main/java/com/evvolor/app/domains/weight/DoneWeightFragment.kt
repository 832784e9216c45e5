/*
 * Shows the weight-report result screen: the user's current weight in the selected unit, a tip
 * message, a trend icon and emoji from the last two weights, and the goal popup to open once the
 * sheet closes. It shares a WeightViewModel with its parent bottom sheet and drives that sheet
 * only by writing to the stages LiveData, where Exit closes it and Scale goes back to syncing. The
 * tip goes through a chain: weightMessageType gives a dictionary key, the resolved text is passed
 * to a fragment-scoped ArgumentsReplacerViewModel, and its finalTextReplacements output is shown
 * and reported back to the weight view model.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.features.BrandFeatures
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.ArgumentsReplacerViewModel
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.iflet
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.convertWeightToSelectedMetric
import com.evvolor.weightlib.weightLabel

@StabilityInferred(parameters = 0)
class DoneWeightFragment : AnalyticsFragment(R.layout.fragment_done_weight) {

    /**
     * Scoped to the parent fragment, so this is the same instance the bottom sheet and the other
     * step fragments use.
     */
    private lateinit var weightViewModel: WeightViewModel
    private lateinit var argumentsReplacerModel: ArgumentsReplacerViewModel

    override fun getScreenName() = "Weight Goal Completed"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weightViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(WeightViewModel::class.java)
        // Scoped to this fragment alone, so the text replacements do not outlive this screen.
        argumentsReplacerModel = ViewModelProvider(this).get(ArgumentsReplacerViewModel::class.java)

        // The pair's first element is the text to display; the whole pair is then sent back
        // through sendShowedWeightMessage.
        argumentsReplacerModel.finalTextReplacements.observe(viewLifecycleOwner) {
            it?.let {
                requireView().findViewById<DictionaryTextView>(R.id.lblTip).setText(it.first)
                weightViewModel.sendShowedWeightMessage(it)
            }
        }

        // A null type or a null message key leaves the tip unchanged.
        weightViewModel.weightMessageType.observe(viewLifecycleOwner) { type ->
            type?.getMessageKey()?.let {
                argumentsReplacerModel.setText(Dictionary.get(it))
            }
        }

        val weightInKg = UserEvvolor.getInstance().weightUser
        // UserEvvolor's weight is converted to the selected metric before rounding, and the unit
        // label on the next line is set to match.
        requireView().findViewById<DictionaryTextView>(R.id.lblWeight).setText( roundString(weightInKg.convertWeightToSelectedMetric()))
        requireView().findViewById<DictionaryTextView>(R.id.lblWeightUnit).setText(weightLabel)
        weightViewModel.handleWeightsWeightGoal()

        // Manual entries have no scale to sync again, so that button is hidden.
        weightViewModel.isManualWeightSelected.observe(viewLifecycleOwner) { isManual ->
            if (isManual) AppUtils.hide(requireView().findViewById<DictionaryTextView>(R.id.btnSyncAgain))
            else AppUtils.show(requireView().findViewById<DictionaryTextView>(R.id.btnSyncAgain))
        }

        requireView().findViewById<DictionaryButton>(R.id.doneBtn)
            .setOnClickListener {
                // Exit makes the parent call replaceFragment(null), which dismisses the sheet and
                // triggers its onDismiss goal-popup handling.
                weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Exit
            }

        // With fewer than two entries there is no trend, so the icon is hidden and the emoji keeps
        // its layout default.
        weightViewModel.lastTwoWeights.observe(viewLifecycleOwner) {
            if (it.size < 2) {
                AppUtils.hide(requireView().findViewById<ImageView>(R.id.weightIcon))
                return@observe
            }

            when {
                // For example [70.0, 72.0] takes this branch, showing the lose icon and the happy
                // emoji; equal weights fall to else, where only the icon is hidden.
                it[0].weight < it[1].weight -> {
                    requireView().findViewById<ImageView>(R.id.weightIcon).setImageResource(R.drawable.ic_weight_lose)
                    requireView().findViewById<ImageView>(R.id.reactionEmoji).setImageResource(R.drawable.happy_heart_bm)
                }
                it[0].weight > it[1].weight -> {
                    requireView().findViewById<ImageView>(R.id.weightIcon).setImageResource(R.drawable.ic_weight_gain)
                    requireView().findViewById<ImageView>(R.id.reactionEmoji).setImageResource(R.drawable.concerned_heart_bm)
                }
                else -> {
                    AppUtils.hide(requireView().findViewById<ImageView>(R.id.weightIcon))
                }
            }
        }

        requireView().findViewById<DictionaryTextView>(R.id.btnSyncAgain)
            .setOnClickListener {
                // Scale makes the parent swap in SyncWeightFragment.
                weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Scale
            }

        weightViewModel.showWeekGoalPopup.observe(viewLifecycleOwner) { showWeekGoalPopup ->
            val measureMessageType = weightViewModel.weightMessageType.value

            // Type3 always selects the target-goal popup; otherwise the week-goal popup is chosen
            // through iflet on the flag, and None when that yields null.
            weightViewModel.showGoalPopupInOnDismiss.value =
                if (measureMessageType == WeightViewModel.WeightMessageType.Type3)
                    WeightViewModel.WeightPopupGoal.WeightTargetGoal
                else
                    showWeekGoalPopup.iflet(WeightViewModel.WeightPopupGoal.WeightWeekGoal)
                        ?: WeightViewModel.WeightPopupGoal.None
        }

        requireView().findViewById<ConstraintLayout>(R.id.weightTip).apply {
            // The whole tip container is removed from layout when the brand sub-feature is on.
            visibility = if (BrandFeatures.getSubFeature("HIDE_WEIGHT_REPORT_TIP")) View.GONE else View.VISIBLE
        }
    }
}
