/*
 * Runs the weight pager screen. On view creation it wires the add-weight button, the graph period
 * buttons, the BMI scale and the optional goal editing. It then observes three LiveData streams
 * from WeightViewModel to fill the BMI scale, the change-since-initial label and the two goal
 * progress views. Two shared-preference flags decide whether the BMI section is hidden and whether
 * the change-goal button appears. The period buttons act as a single-selection group that pushes
 * the chosen period into the view model, and onResume resets the view model's week to today.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bmi.BmiBottomSheet
import com.evvolor.app.domains.weight.goal.WeightGoalBottomSheet
import com.evvolor.app.domains.weight.model.WeightBmiData
import com.evvolor.app.domains.weight.model.WeightGraphViewModel
import com.evvolor.app.domains.weight.model.WeightProgressData
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.lib.BmiScaleView
import com.evvolor.app.lib.WeightProgressViewAdapter
import com.evvolor.app.tips.DomainTips
import com.evvolor.app.tips.TipRow
import com.evvolor.app.tips.weight
import com.evvolor.app.util.AppUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.roundString

import java.util.Date
import kotlin.math.abs

class WeightPagerFragment : AnalyticsFragment(R.layout.fragment_pager_weight), View.OnClickListener {

    /**
     * Last BMI received from bmiData. It stays 0 until the first emission, so opening the BMI
     * sheet before data arrives passes 0.
     */
    private var currentBmi = 0f
    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to this fragment, so all observers below and the click handlers
        // share one instance.
        weightViewModel = ViewModelProvider(this).get(WeightViewModel::class.java)
        view.findViewById<LinearLayout>(R.id.addWeightBtn)?.setOnClickListener {
            Segment.reportButton("add weight")
            openReportWeightMenuBottomSheet()
        }

        // Uses requireView, which works here because the view already exists. It also preselects
        // the week button.
        initButtonsClickListener()

        // Read once and captured by the bmiData observer, so changing the preference takes effect
        // only when the view is created again.
        val shouldHideBmi = Core.instance.sharedPreferences.getBoolean("WEIGHT_BMI_VISIBILITY", false)
        if (shouldHideBmi) {
           view.findViewById<ConstraintLayout>(R.id.bmiScaleViewContainer)?.let { AppUtils.hide(it) }
        }
        // Tapping the BMI area opens the BMI sheet with the cached currentBmi.
        view.findViewById<ConstraintLayout>(R.id.bmiScaleViewContainer)?.setOnClickListener { showBmiBottomSheet() }

        weightViewModel.bmiData.observe(viewLifecycleOwner, object : Observer<WeightBmiData> {
            override fun onChanged(data: WeightBmiData) {
                currentBmi = data.currentBmi
                // The progress view shows only for a BMI of 25 or above. For example, 24.9 hides
                // it and 25.0 shows it. The weightGoalProgress observer also hides this view, so
                // its visibility follows whichever observer fired last.
                if (data.currentBmi < 25F) {
                    AppUtils.hide(view.findViewById(R.id.progressWeightView))
                } else {
                    AppUtils.show(view.findViewById(R.id.progressWeightView))
                }

                // The scale indicator is updated only when the BMI section was not hidden by the
                // preference.
                if (!shouldHideBmi) {
                    view.findViewById<BmiScaleView>(R.id.bmiScaleView)?.setIndicatorIndex(data.currentBmi)
                }
                setFromInitialText(data.changedBmi)
                // Shows the raw Float text, such as 27.3, without rounding.
                view.findViewById<DictionaryTextView>(R.id.currentBmiLbl)?.text = data.currentBmi.toString()
            }
        })

        weightViewModel.weightGoalProgress.observe(viewLifecycleOwner, object : Observer<WeightProgressData?> {
            override fun onChanged(data: WeightProgressData?) {
                val progressWeightView = view.findViewById<View>(R.id.progressWeightView)
                // Progress is filled only with a positive goal. Null data, a null goal or a goal
                // of 0 all hide the view. For example, a goal of 5.0 calls initData and 0.0 hides
                // it.
                if (data != null && (data.weightLossGoal ?: 0F) > 0F) {
                    WeightProgressViewAdapter.initData(progressWeightView, data)
                } else {
                   AppUtils.hide(progressWeightView)
                }
            }
        })

        weightViewModel.weightGoalCompleted.observe(viewLifecycleOwner, object : Observer<WeightProgressData?> {
            override fun onChanged(data: WeightProgressData?) {
                val goalCompletedView = view.findViewById<View>(R.id.weightProgressCompletedView)
                // When GreaterThenZeroOr yields a value and the view exists, the completed view is
                // filled and the method returns early. Every other case falls through and hides
                // the view.
                GreaterThenZeroOr(data?.weightLossGoal)?.let {
                    if (goalCompletedView != null) {
                        WeightProgressViewAdapter.initData(goalCompletedView, data!!)
                        return
                    }
                }
                goalCompletedView?.let { AppUtils.hide(it) }
            }
        })

        view.findViewById<TipRow>(R.id.weightTip).setTipRow(DomainTips.weight(), childFragmentManager)

        // The change-goal button is shown and wired only when EDIT_WEIGHT_GOAL is true. Otherwise
        // it keeps its layout state.
        if (Core.instance.sharedPreferences.getBoolean("EDIT_WEIGHT_GOAL", false)) {
            view.findViewById<LinearLayout>(R.id.changeWeightGoalBtn).let {
                AppUtils.show(it)
                it.setOnClickListener {
                    // Opens the goal sheet at the ChooseGoal stage in edit mode. It uses the
                    // activity's fragment manager instead of this fragment's child manager.
                    WeightGoalBottomSheet()
                        .apply {
                            arguments = bundleOf(
                                "INITIAL_STAGE" to WeightGoalBottomSheet.Stage.ChooseGoal.name,
                                "EDIT_GOAL" to true
                            )
                        }
                        .show(requireActivity().supportFragmentManager, "Weight Goal Success")

                }
            }
        }
    }

    private fun openReportWeightMenuBottomSheet() {
        ReportWeightMenuBottomSheet().show(childFragmentManager, "ReportWeight")
    }

    override fun getScreenName(): String {
        return "Pager Weight"
    }

    private fun setFromInitialText(changedPercentage: Float) {
        // Only the magnitude goes into the text. The sign shows through the icon and through which
        // dictionary phrase is chosen.
        val absPercent = (abs(changedPercentage)).roundString()
        // A negative change gives the reduce icon, exactly 0 gives the even icon and a positive
        // change gives the increased icon.
        view?.findViewById<ImageView>(R.id.bmiInitialIndicator)?.setImageResource(
            if (changedPercentage < 0) R.drawable.ic_bmi_reduce
            else if (changedPercentage == 0f) R.drawable.ic_bmi_even
            else R.drawable.ic_bmi_increased
        )

        // Zero takes the gain phrase, as any non-negative value does. Only a negative change uses
        // the loss phrase.
        val text =
            if (changedPercentage < 0F) Dictionary.get("Bmi_loss_inital_precentage").replacePlaceHolder("$absPercent%")
            else Dictionary.get("Bmi_gain_inital_precentage").replacePlaceHolder("$absPercent%")

        val spannableString = SpannableString(text)
        // Loss uses the valid colour. No change and gain both use grey.
        val lastWordColor = if (changedPercentage < 0) R.color.valid else R.color.icon_grey
        // The bold span and the colour span both cover the text from its start up to its first
        // space.
        spannableString.setSpan(
            CustomTypefaceSpan(ResourcesCompat.getFont(requireContext(), R.font.bold)),
            0, text.indexOf(" "), 0
        )
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), lastWordColor)),
            0, text.indexOf(" "), 0
        )

        view?.findViewById<DictionaryTextView>(R.id.bmiInitialPercent)?.text =
            spannableString
    }

    private fun showBmiBottomSheet() {
        // The sheet reads the BMI from the "currentBmi" argument key.
        val bmiBottomSheet = BmiBottomSheet()
        val bundle = Bundle()
        bundle.putFloat("currentBmi", currentBmi)
        bmiBottomSheet.arguments = bundle
        bmiBottomSheet.show(childFragmentManager, "bottomSheetFragment")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen on a later day moves the week to the
        // current date.
        weightViewModel.setWeekDates(Date())
    }

    /**
     * Every child of the container gets this fragment as its click listener, so onClick handles
     * all period buttons.
     */
    private fun initButtonsClickListener() {
        val graphTopButtonsContainer = requireView().findViewById<LinearLayout>(R.id.graphTopButtonsContainer)
        for (index in 0 until graphTopButtonsContainer.childCount) {
            val child = graphTopButtonsContainer.getChildAt(index)
            child.setOnClickListener(this)
            if (child.id == R.id.weight_graph_week) {
                child.isSelected = true
            }
        }
    }

    private fun unSelectAllButtons() {
        val graphTopButtonsContainer = requireView().findViewById<LinearLayout>(R.id.graphTopButtonsContainer)
        for (index in 0 until graphTopButtonsContainer.childCount) {
            val child = graphTopButtonsContainer.getChildAt(index)
            child.isSelected = false
        }
    }

    /**
     * Clearing every button before selecting the tapped one keeps exactly one button selected.
     */
    override fun onClick(view: View?) {
        unSelectAllButtons()
        view?.isSelected = true
        // Ids not in this list leave the view model's period unchanged.
        when (view?.id) {
            R.id.weight_graph_week -> weightViewModel.periodButton.value = WeightGraphViewModel.PeriodButton.Week
            R.id.weight_graph_1_month -> weightViewModel.periodButton.value = WeightGraphViewModel.PeriodButton.Month
            R.id.weight_graph_3_month -> weightViewModel.periodButton.value = WeightGraphViewModel.PeriodButton.ThreeMonths
            R.id.weight_graph_6_month -> weightViewModel.periodButton.value = WeightGraphViewModel.PeriodButton.SixMonths
            R.id.weight_graph_year -> weightViewModel.periodButton.value = WeightGraphViewModel.PeriodButton.Year
        }
        // The trends panel is hidden for the week view and any unknown id, and shown for the
        // month, multi-month and year ranges.
        requireView().findViewById<ConstraintLayout>(R.id.weightTrends)
            .visibility = when(view?.id) {
            R.id.weight_graph_week -> GONE
            R.id.weight_graph_1_month -> VISIBLE
            R.id.weight_graph_3_month -> VISIBLE
            R.id.weight_graph_6_month -> VISIBLE
            R.id.weight_graph_year -> VISIBLE
            else -> GONE
        }
    }
}
