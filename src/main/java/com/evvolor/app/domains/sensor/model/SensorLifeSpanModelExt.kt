package com.evvolor.app.domains.sensor.model

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.Core
import com.evvolor.core.utils.GreaterThenZeroOr

/**
 * Icons of the sensor-use durations offered in onboarding, found by the duration's key.
 */
object SensorLifeSpanModelExt {

    /**
     * The drawable named "ic_" plus the lower-cased key, or the worn-sensor icon when there is none.
     */
    fun getSensorIcon(key: String?): Int {
        val context = Core.getInstance().context
        return key?.let { context.resources.getIdentifier("ic_" + it.lowercase(), "drawable", context.packageName) }
            .GreaterThenZeroOr() ?: R.drawable.ic_wearing_sensor
    }
}
