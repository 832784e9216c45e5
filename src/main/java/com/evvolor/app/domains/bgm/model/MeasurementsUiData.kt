/*
 * One row of the measurements list: a meal when meal is set, otherwise a reading. A reading left
 * at the 0f default level is not counted and gets no range.
 */
package com.evvolor.app.domains.bgm.model

import com.evvolor.app.domains.bgm.adapter.MeasurementsAdapter
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.mealslibrary.models.Meal

data class MeasurementsUiData(
    val timeRangeCategory: MeasurementsAdapter.TimeRangeCategory? = null,
    val time: String = "",
    val bgLevelMGDL: Float = 0f,
    val isManual: Boolean,
    val bgmMeasurement: BgmMeasurement = BgmMeasurement(),
    val meal: Meal? = null,
)
