/*
 * Offers goal weights from the weight that the user's height gives at lowerBMI up to one below
 * their current weight, defaulting to the midpoint. Metric bounds are computed first and the
 * imperial range is converted from them, so both describe the same span. Once the integer wheel
 * reaches the top value, the decimal wheel is capped at that value's decimal part.
 */
package com.evvolor.app.view.pickers

import android.content.Context
import android.util.AttributeSet
import com.shawnlin.numberpicker.NumberPicker
import com.evvolor.app.R
import com.evvolor.app.settings.units.Units
import com.evvolor.core.UserEvvolor
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.isMetricUser
import com.evvolor.weightlib.lowerBMI

class WeightGoalPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): WeightPicker(context, attrs, defStyleAttr) {

    /**
     * Both bounds are lazy, so height and weight are read once per picker on first use, and later
     * profile changes do not move them.
     */
    private val minMetric: Float by lazy {
        WeightHelper.calcWeightFromBmi(UserEvvolor.getInstance().heightUser, lowerBMI)
    }

    private val maxMetric: Float by lazy {
        UserEvvolor.getInstance().weightUser- 1f
    }

    override fun calculateInitialValue(): Float {
        return if (isMetricUser) {
            getMetricUnit().default
        } else {
            getImperialUnit().default
        }
    }

    public override fun getMetricUnit(): PickerUnit {
        // If current weight minus 1 is below the BMI floor, both ends collapse to the floor: min
        // 60 and max 55 give min 60, max 60, default 60.
        val maxMetric = this.maxMetric.coerceAtLeast(this.minMetric)
        val minMetric = this.minMetric.coerceAtMost(maxMetric)
        return PickerUnit(Units.METRIC, minMetric, maxMetric, (minMetric + maxMetric) / 2f)
    }

    override fun getImperialUnit(): PickerUnit {
        val metricUnit = getMetricUnit()
        return PickerUnit(
            Units.IMPERIAL,
            metricUnit.min.toImperial(),
            metricUnit.max.toImperial(),
            metricUnit.default.toImperial()
        )
    }

    override fun getMaxDecimal(): Int? {
        val currentUnit = if (isMetricUser) getMetricUnit() else getImperialUnit()
        val (int, decimal) = splitPicker(currentUnit.max)
        return if(findViewById<NumberPicker>(R.id.pickerInteger).value == int) {
            decimal
        } else {
            super.getMaxDecimal()
        }
    }

    override fun shouldConstraintMaxDecimal(): Boolean = true
}
