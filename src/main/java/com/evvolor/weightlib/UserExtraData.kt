package com.evvolor.weightlib

import com.google.gson.annotations.SerializedName
import com.evvolor.weightlib.model.MeasureWeight

/**
 * The weight history that older versions kept inside the cached user JSON; null when absent.
 */
class UserExtraData {
    @SerializedName("weights")
    val weights: List<MeasureWeight>? = null
}
