/*
 * Height picker showing whole centimetres for metric users and feet plus inches for imperial
 * users, where imperial height is held as fractional feet. splitPicker turns that value into the
 * two columns, getSelectedValue turns them back, and the conversion overrides move between
 * centimetres and feet when the unit is toggled.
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
import kotlinx.android.synthetic.main.picker_by_unit_view.view.*
import kotlin.math.roundToInt

class HeightPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PickerByUnitView(context, attrs, defStyleAttr) {
    /**
     * Inches per foot, used both to split fractional feet into columns and to rebuild fractional
     * feet from them.
     */
    private val inchesInFeet = 12f

    // Imperial height is fractional feet: the whole part is feet and the fraction becomes inches,
    // rounded to the nearest inch. For example, 5.5 becomes 5 ft 6 in, and 5.99 becomes 6 ft 0 in.
    override fun splitPicker(value: Float): Pair<Int, Int> {
        val totalInches = (value * inchesInFeet).roundToInt()
        val integerPart = totalInches / inchesInFeet.toInt()
        val decimalPart = totalInches % inchesInFeet.toInt()

        return integerPart to decimalPart
    }

    override fun setDisplayedParts() {
        if (isMetricUser()) {
            pickerInteger.displayedValues = null
            pickerDecimal.displayedValues = null
        } else {
            // Each feet value gets a single mark and each inch value a double mark; the column
            // ranges are already set, so the arrays cover min to max.
            pickerInteger.displayedValues = (pickerInteger.minValue..pickerInteger.maxValue).map { "$it’" }.toTypedArray()
            pickerDecimal.displayedValues = (pickerDecimal.minValue..pickerDecimal.maxValue).map { "$it’’" }.toTypedArray()
        }
    }

    /**
     * Null hides the inch column so metric height is whole centimetres; 11 allows 0 to 11 inches.
     */
    override fun getMaxDecimal() = if (isMetricUser()) null else 11

    override fun getSelectedValue(): Float {
        return if (pickerDecimal.isShown) {
            // Inches become a fraction of a foot, e.g. 5 ft 6 in gives 5 + 6/12 = 5.5.
            pickerInteger.value + (pickerDecimal.value / inchesInFeet)
        } else {
            super.getSelectedValue()
        }
    }

    override fun calculateInitialValue(): Float {
        // The fallback is the 170 cm metric default, converted below for imperial users.
        val initialValue = UserEvvolor.getInstance().heightUser.GreaterThenZeroOr() ?: getMetricUnit().default

        return if (isMetricUser()) {
            initialValue
        } else {
            initialValue.toImperial()
        }
    }

    override fun getMetricUnit() = PickerUnit(Units.METRIC, 100f, 220f, 170f)

    override fun getImperialUnit() = PickerUnit(
        Units.IMPERIAL,
        MeasurementsConsts.HEIGHT_IMPERIAL_MIN,
        MeasurementsConsts.HEIGHT_IMPERIAL_MAX,
        MeasurementsConsts.HEIGHT_IMPERIAL_DEFAULT
    )

    override fun Float.toMetric() = DistanceUnit.FEET.toCentimeters(this)

    override fun Float.toImperial() = DistanceUnit.CM.toFeet(this)

    override fun getPickerLabels() = PickerLabels("Centimeter_short", "Height_imperial_short", "Centimeter_short")
}
