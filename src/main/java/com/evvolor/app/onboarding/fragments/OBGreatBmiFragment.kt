/*
 * Shows a fixed onboarding screen built from ob_great_bmi_layout, and fills its icon view with the
 * great-BMI drawable once the view exists.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment

class OBGreatBmiFragment : OBBaseFragment(R.layout.ob_great_bmi_layout) {
    override var hasOption: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout has been inflated and handed to onViewCreated, so requireView returns it
        // here.
        requireView().findViewById<ImageView>(R.id.icIcon).setImageResource(R.drawable.ic_ob_great_bmi)
    }

    override fun getScreenName(): String = "Onboarding Good BMI"
}
