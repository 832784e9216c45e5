/*
 * Shows a bottom sheet with a length picker and, on confirm, passes the chosen length to the save
 * callback in both centimeters and inches. The picker value is read in the user's own unit and
 * converted by parseToValueToSend. The sheet then dismisses itself with state loss allowed.
 */
package com.evvolor.app.util.bottomSheet.cmAndInch

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.settings.units.Units
import com.evvolor.app.util.bottomSheet.ValueToSend
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.weightlib.isMetricUser

import kotlinx.android.synthetic.main.fragment_cm_inch_picker.*

class CmAndInBottomSheet(
    private val titleString: String,
    private val segment: String?,
    private val save: (ValueToSend<Float>) -> Unit
) : AnalyticsBaseBottomSheet() {
    override fun getScreenName(): String? = segment
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The picker layout goes into the base sheet's fragment_container, so the synthetic title,
        // waistPicker and confirmBtn views below resolve only after this call.
        View.inflate(context, R.layout.fragment_cm_inch_picker, view.findViewById<ViewGroup>(R.id.fragment_container))
        title.text = titleString
        confirmBtn.setOnClickListener {
            val value = waistPicker.getSelectedValue()
            val ret = parseToValueToSend(value)
            save(ret)
            dismissAllowingStateLoss()
        }
        // Uses the dedicated circumference label when the dictionary has one, otherwise the
        // generic Done text.
        confirmBtn.text =
            Dictionary.getOrNull("Circumference_save_button") ?: Dictionary.get("Done_button")
    }

    private fun parseToValueToSend(value: Float): ValueToSend<Float> {
        // When isMetricUser holds, the picked value is centimeters, so 80 stays 80 metric and
        // becomes about 31.5 imperial. Otherwise it is inches and is converted the other way.
        val metric = if (isMetricUser) value else DistanceUnit.INCH.toCentimeters(value)
        val imperial = if (isMetricUser) DistanceUnit.CM.toInches(value) else value
        // An unrecognised units code falls back to METRIC.
        val lastUnits = Units.fromInt(UserEvvolor.getInstance().unitsForUser) ?: Units.METRIC
        return ValueToSend(
            metricData = metric,
            imperialData = imperial,
            lastChooseUnits = lastUnits
        )
    }
}
