/*
 * Wraps a list of MeasureWeight entries as one weight history value.
 */
package com.evvolor.weightlib.model

import androidx.annotation.Keep

@Keep
data class WeightHistory(
    @Keep val history: List<MeasureWeight>
)
