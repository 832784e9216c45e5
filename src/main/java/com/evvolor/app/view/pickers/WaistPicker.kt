/*
 * Waist picker showing centimetres for metric users and inches for imperial users, each with one
 * decimal digit from the base picker. It starts from the stored waist or the 100 cm default,
 * converts that to inches for imperial users, and converts the selection between centimetres and
 * inches when the unit is toggled.
 */
package com.evvolor.app.view.pickers

import android.content.Context
import android.util.AttributeSet
import com.evvolor.app.settings.units.Units
import com.evvolor.app.util.MeasurementsConsts
import com.evvolor.app.util.bottomSheet.cmAndInch.DistanceUnit
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.weightlib.isMetricUser

open class WaistPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PickerByUnitView(context, attrs, defStyleAttr) {

    override fun calculateInitialValue(): Float {
        val initialValue = UserEvvolor.getInstance().waistUser.GreaterThenZeroOr() ?: getMetricUnit().default

        return if (isMetricUser()) {
            initialValue
        } else {
            initialValue.toImperial()
        }
    }

    override fun getMetricUnit() = PickerUnit(Units.METRIC, 50f, 180f, 100f)

    override fun getImperialUnit() = PickerUnit(Units.IMPERIAL, 19f, 71f, MeasurementsConsts.WAIST_IMPERIAL_DEFAULT)

    override fun Float.toMetric() = DistanceUnit.INCH.toCentimeters(this)

    override fun Float.toImperial() = DistanceUnit.CM.toInches(this)

    /**
     * No side label, since the decimal column is always shown here.
     */
    override fun getPickerLabels() = PickerLabels("Centimeter_short", "Inch_short", null)
}
