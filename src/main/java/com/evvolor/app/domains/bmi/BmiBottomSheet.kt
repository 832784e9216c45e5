/*
 * Bottom sheet that shows a BMI value taken from its arguments, marks it on a scale view and
 * chooses an explanation text key by band. onViewCreated fills the views first and then calls
 * setBmiExplanation, which relies on requireView.
 */
package com.evvolor.app.domains.bmi

import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.lib.BmiScaleView
import com.evvolor.core.dictionary.DictionaryTextView

import evvolor.com.widgets.EvvolorImageView

@StabilityInferred(parameters = 0)
class BmiBottomSheet : AnalyticsBaseBottomSheet(com.abbott.adc.freestyle.mfs.us.R.layout.bmi_bottom_sheet) {

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // The value falls back to 27.5 only when there are no arguments; if the bundle exists but
        // lacks the key, getFloat returns 0.
        val bmi = arguments?.getFloat("currentBmi") ?: 27.5f

        v.findViewById<DictionaryTextView>(R.id.lblBmi).text = bmi.toString()
        v.findViewById<EvvolorImageView>(R.id.close).setOnClickListener { dismissAllowingStateLoss() }
        v.findViewById<BmiScaleView>(R.id.bmiScaleView).setIndicatorIndex(bmi)
        setBmiExplanation(bmi)
    }

    private fun setBmiExplanation(bmi: Float) {
        val lblTip = requireView().findViewById<DictionaryTextView>(R.id.lblTip)

        // Each band includes its lower bound, so 18.5 gives healthy, 25 overweight and 40 obese3.
        lblTip.setTextKey(
            if (bmi < 18.5) "Bmi_explanation_text_underweight"
            else if (bmi < 25) "Bmi_explanation_text_healthy"
            else if (bmi < 30) "Bmi_explanation_text_overweight"
            else if (bmi < 35) "Bmi_explanation_text_obese1"
            else if (bmi < 40) "Bmi_explanation_text_obese2"
            else "Bmi_explanation_text_obese3"
        )
    }

    override fun getScreenName(): String = "BMI Explainer"
}
