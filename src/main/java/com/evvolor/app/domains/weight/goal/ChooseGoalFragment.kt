/*
 * Lets the user pick a weight goal, sends it through the shared WeightGoalViewModel, and advances
 * the bottom-sheet stage when the send completes. The view model comes from the parent fragment's
 * store, so this fragment reads and writes the same stages and goal state as the other goal
 * fragments that use that parent. A confirm tap shows a loading dialog and observes the LiveData
 * returned by sendNewGoal. On success it saves the returned data and moves to the Done stage.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.view.pickers.WeightGoalPicker
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

class ChooseGoalFragment : AnalyticsFragment(R.layout.fragment_weight_goal_picker) {
    override fun getScreenName(): String = "Weight Goal Picker"

    private lateinit var weightGoalViewModel: WeightGoalViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weightGoalViewModel =
            ViewModelProvider(parentFragment!!).get(WeightGoalViewModel::class.java)
        // Arguments can override the title and button text keys. Without a TITLE argument the
        // default title key is used, and without CONFIRM_BUTTON_TEXT the button keeps its layout
        // text.
        view.findViewById<DictionaryTextView>(R.id.title)
            .setTextKey(arguments?.getString("TITLE") ?: "New_goal_setting_title")
        arguments?.getString("CONFIRM_BUTTON_TEXT")?.let {
            view.findViewById<DictionaryButton>(R.id.confirmBtn).setTextKey(it)
        }
        view.findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            // The picker value is read in metric at tap time, so the goal sent is whatever the
            // picker shows when the button is pressed.
            val weightGoal = view.findViewById<WeightGoalPicker>(R.id.weightPicker).getPickerValueInMetric()

            val dialog = EvvolorLoadingDialog(requireContext(), Dictionary.get("Loading_sending_data"))
            dialog.show()
            // Dismisses the dialog when the view is destroyed, so it does not outlive the view if
            // no result arrives first.
            viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss()
            })

            weightGoalViewModel.sendNewGoal(weightGoal).observe(
                viewLifecycleOwner,
                object : Observer<Resource<String>> {
                    override fun onChanged(resource: Resource<String>) {
                        // Only SUCCESS and ERROR dismiss the dialog; any other status leaves it
                        // showing.
                        if (resource.status == Status.SUCCESS) {
                            dialog.dismiss()
                            // The data is saved only when SUCCESS carries a non-null value, but
                            // the stage moves to Done either way.
                            resource.data?.let {
                                weightGoalViewModel.saveNewGoal(it)
                            }
                            weightGoalViewModel.stages.value = WeightGoalBottomSheet.Stage.Done
                        } else if (resource.status == Status.ERROR) {
                            dialog.dismiss()
                            ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                        }
                    }
                }
            )
        }
    }
}
