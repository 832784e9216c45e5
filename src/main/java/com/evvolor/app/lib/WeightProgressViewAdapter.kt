/*
 * Fills a weight progress panel from WeightProgressData, whose weights are taken as kilograms and
 * converted to pounds unless isMetricUser. It sets the trend icon, the start, goal and remaining
 * weight texts, the goal date and a 0-100 progress bar computed from the converted values. The
 * icon, progress bar and goal-date view may be absent from the layout, while the other text views
 * must exist.
 */
package com.evvolor.app.lib

import android.view.View
import android.widget.ProgressBar
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.model.WeightProgressData
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.bottomSheet.weight.WeightUnit
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.weightlib.getWeightWithLabel
import com.evvolor.weightlib.isMetricUser
import java.text.DecimalFormat

object WeightProgressViewAdapter {

    fun initData(rootView: View, weightProgressData: WeightProgressData) {
        AppUtils.show(rootView)

        val kgLbLabel = Dictionary.get(if (isMetricUser()) "Kg_label" else "Lb_label")


        val icon: View? = rootView.findViewById(R.id.weightReduceIcon)
        val progressBar: ProgressBar? = rootView.findViewById(R.id.weightProgressBar)
        val initialWeight: DictionaryTextView = rootView.findViewById(R.id.initialWeight)
        val goalWeight: DictionaryTextView = rootView.findViewById(R.id.goalWeight)
        val currentWeight: DictionaryTextView = rootView.findViewById(R.id.currentWeightLbl)
        val weightLeft: DictionaryTextView = rootView.findViewById(R.id.weightLeftLbl)
        val weightGoalAchievedBy: DictionaryTextView? = rootView.findViewById(R.id.weightGoalAchievedByLbl)


        var initialWeightLocal: Float
        var goalWeightLocal: Float
        var currentWeightLocal: Float

        if (isMetricUser()) {
            initialWeightLocal = weightProgressData.initialWeight
            // weightLossGoal must be non-null; the !! throws otherwise.
            goalWeightLocal = weightProgressData.weightLossGoal!!
            currentWeightLocal = weightProgressData.currentWeight
        } else {
            initialWeightLocal = WeightUnit.KILOGRAMS.toPounds(weightProgressData.initialWeight)
            goalWeightLocal = WeightUnit.KILOGRAMS.toPounds(weightProgressData.weightLossGoal!!)
            currentWeightLocal = WeightUnit.KILOGRAMS.toPounds(weightProgressData.currentWeight)
        }

        // Equal weights show the even icon; otherwise the reduce icon is shown, turned 180 degrees
        // when weight has gone up.
        if (currentWeightLocal == initialWeightLocal) {
            icon?.setBackgroundResource(R.drawable.ic_weight_even)
        } else {
            icon?.setBackgroundResource(R.drawable.ic_weight_reduce_icon)

            if (currentWeightLocal > initialWeightLocal) {
                icon?.setRotation(180f)
            }
        }

        initialWeight.setText("${formatValue(initialWeightLocal)} $kgLbLabel")
        goalWeight.setText("${formatValue(goalWeightLocal)} $kgLbLabel")
        // Formatted by getWeightWithLabel from the raw kilogram value, not from the converted
        // currentWeightLocal.
        currentWeight.setText(
            "${Dictionary.get("Current_weight_label")} ${
                getWeightWithLabel(
                    weightProgressData.currentWeight
                )
            }"
        )
        // The remaining amount is current minus goal; once the goal is passed the difference is
        // negative and formatValue shows 0.
        weightLeft.setTextKey(
            "Weight_left_label",
            "${formatValue(currentWeightLocal - goalWeightLocal)}${kgLbLabel}"
        )

        val destinationGoalDate = AppUtils.toPrettyString(
            with(AppUtils) { weightProgressData.destinationGoalDate.toDate() }, true
        )

        weightGoalAchievedBy?.setTextKey("Weight_goal_date", destinationGoalDate)

        // Share of the planned loss achieved: initial 100, current 90 and goal 80 give 10 / 20 *
        // 100 = 50, and toInt truncates any fraction.
        val delta =
            ((initialWeightLocal - currentWeightLocal) / (initialWeightLocal - goalWeightLocal) * 100).toFloat()

        progressBar?.setMax(100)
        progressBar?.setProgress(delta.toInt())
    }

    private fun formatValue(value: Float): String {
        // Negative values show as 0; otherwise at most one fraction digit is kept, so 72.36
        // becomes 72.4.
        if (value < 0) return "0"
        val df = DecimalFormat()
        df.setMaximumFractionDigits(1)
        val format = df.format(value)

        return format
    }
}
