/*
 * Holds one measurement in both metric and imperial form; lastValue returns the one matching
 * lastChooseUnits.
 */
package com.evvolor.app.util.bottomSheet

import com.evvolor.app.settings.units.Units

data class ValueToSend<T>(
    val metricData: T,
    val imperialData: T,
    val lastChooseUnits: Units
) {
    val lastValue: T
        get() = if (lastChooseUnits == Units.METRIC) metricData else imperialData
}
