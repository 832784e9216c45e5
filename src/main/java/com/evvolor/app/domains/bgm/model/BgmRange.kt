/*
 * Classifies a reading against the range, and each value carries a color resource and a text key.
 */
package com.evvolor.app.domains.bgm.model

import com.abbott.adc.freestyle.mfs.us.R

enum class BgmRange(val color: Int, val text: String) {
    Above(R.color.red_high, "BGM_graph_high_label"),
    Within(R.color.green_activity, "BGM_graph_good_label"),
    Below(R.color.yellow_bottom, "BGM_graph_lower_label")
}
