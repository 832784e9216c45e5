/*
 * Hosts the BGM measurements layout and names the screen "Bgm measurements".
 */
package com.evvolor.app.domains.bgm.ui

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment

class BgmMeasurementsFragment : AnalyticsFragment(R.layout.fragment_bgm_measurement) {

    override fun getScreenName(): String = "Bgm measurements"

}
