/*
 * Wraps a list of MeasureWaist entries as one waist-circumference history value.
 */
package com.evvolor.weightlib.model

import androidx.annotation.Keep

data class WaistHistory(
    @Keep val circumferences: List<MeasureWaist>
)
