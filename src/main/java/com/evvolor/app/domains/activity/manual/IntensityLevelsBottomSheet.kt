/*
 * Shows the intensity-levels layout, reports it to analytics under a fixed screen name, and closes
 * when the back view is tapped.
 */
package com.evvolor.app.domains.activity.manual

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import evvolor.com.widgets.EvvolorImageView

@StabilityInferred(parameters = 0)
class IntensityLevelsBottomSheet : AnalyticsBaseBottomSheet(R.layout.bottom_sheet_intensity_levels) {

    override fun getScreenName(): String = "Activity Intensity Levels Doc"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EvvolorImageView>(com.evvolor.app.R.id.back).setOnClickListener {
            // Dismissing while allowing state loss avoids an exception if the tap arrives after
            // the state has been saved.
            dismissAllowingStateLoss()
        }
    }
}
