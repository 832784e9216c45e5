/*
 * A weight picker that starts from the stored user weight, shown as kilograms or converted to
 * pounds by the user's unit setting, within fixed ranges of 45–250 kg or 99–550 lb.
 */
package com.evvolor.app.view.pickers

import android.content.Context
import android.util.AttributeSet
import com.evvolor.app.settings.units.Units
import com.evvolor.app.util.MeasurementsConsts
import com.evvolor.app.util.bottomSheet.weight.WeightUnit
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.weightlib.isMetricUser

open class WeightPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): PickerByUnitView(context, attrs, defStyleAttr) {

    override fun calculateInitialValue(): Float {
        val user = UserEvvolor.getInstance()
        // The stored weight is treated as kilograms; when the receiver yields null, the metric
        // default of 70 is used instead, then converted to pounds for non-metric users.
        return (user.weightUser.GreaterThenZeroOr() ?: getMetricUnit().default).let { initialWeight ->
            if (isMetricUser) initialWeight else initialWeight.toImperial()
        }
    }

    override fun getMetricUnit() = PickerUnit(
        Units.METRIC,
        45f,
        250f,
        70f
    )

    override fun getImperialUnit() = PickerUnit(
        Units.IMPERIAL,
        99f,
        550f,
        MeasurementsConsts.WEIGHT_IMPERIAL_DEFAULT
    )

    override fun Float.toMetric(): Float = WeightUnit.POUNDS.toKilograms(this)

    override fun Float.toImperial(): Float = WeightUnit.KILOGRAMS.toPounds(this)

    override fun getPickerLabels(): PickerLabels {
        return PickerLabels("Kg_label", "Lb_label", null)
    }

}
