/*
 * Lets the user pick a weight in a bottom sheet and returns it in kilograms, in pounds and with
 * the user's unit setting. The picker layout is inflated into the sheet's container when the view
 * is created, and the title is set. Confirm reads the selected value, converts it through
 * WeightUnit and calls save once before dismissing. The segment doubles as the analytics screen
 * name.
 */
package com.evvolor.app.util.bottomSheet.weight

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R as AppR
import com.evvolor.app.settings.units.Units
import com.evvolor.app.util.bottomSheet.ValueToSend
import com.evvolor.app.view.pickers.WeightPicker
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.weightlib.isMetricUser

class WeightBottomSheet(
        private val titleString: String,
        private val segment: String?,
        private val save: (ValueToSend<Float>) -> Unit
) : AnalyticsBaseBottomSheet(){

    override fun getScreenName(): String? = segment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflating into fragment_container puts weightPicker into the sheet's view tree so the
        // confirm handler can find it by id.
        View.inflate(context, R.layout.fragment_weight_picker, view.findViewById<ViewGroup>(R.id.fragment_container))

        view.findViewById<DictionaryTextView>(AppR.id.title).text = titleString

        view.findViewById<DictionaryButton>(AppR.id.confirmBtn).setOnClickListener {
            save(parseToValueToSend(requireView().findViewById<WeightPicker>(AppR.id.weightPicker).getSelectedValue()))
            // Dismissal happens after save, and allowing state loss lets it proceed even if state
            // was already saved.
            dismissAllowingStateLoss()
        }
    }

    private fun parseToValueToSend(value: Float): ValueToSend<Float> {
        // The picked value is taken to be in the user's unit. For example, 150 for a non-metric
        // user gives 150 * 453.592 / 1000 ≈ 68.04 kg and keeps 150 lb.
        val valueInKilos: Float = if (isMetricUser()) value else WeightUnit.POUNDS.toKilograms(value)
        val valueInLbs: Float = if (isMetricUser()) WeightUnit.KILOGRAMS.toPounds(value) else value
        // An unrecognised stored unit value falls back to METRIC.
        val unit = Units.fromInt(UserEvvolor.getInstance().unitsForUser) ?: Units.METRIC
        return ValueToSend(valueInKilos, valueInLbs, unit)
    }
}
