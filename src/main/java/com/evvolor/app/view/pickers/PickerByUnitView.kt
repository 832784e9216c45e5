/*
 * A layout with an integer column, a decimal column and a unit switch, shared by pickers that each
 * supply ranges, labels, an initial value and unit conversions. Every refresh goes through
 * updatePicker: it picks the starting value, sets the column ranges, splits the value into the
 * columns and shows or hides the decimal column. Refreshes run when initialValue is assigned and
 * when the user LiveData emits while attached; toggling the switch saves the other unit and flags
 * the next refresh to convert the current selection instead of reloading the initial value.
 */
package com.evvolor.app.view.pickers

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.settings.units.Units
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.bottomSheet.weight.WeightUnit
import com.evvolor.app.util.parseParts
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logger.Logger
import com.evvolor.weightlib.isMetricUser
import kotlinx.android.synthetic.main.picker_by_unit_view.view.*
import kotlin.math.roundToInt

/**
 * Integer/decimal number picker that shows its value in the user's metric or imperial unit
 * and converts the selection when the unit switch is toggled.
 */
abstract class PickerByUnitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the unit switch and cleared by setCurrentValue, so only the first refresh after a
     * toggle converts the selection.
     */
    var toggled: Boolean = false
    /**
     * Assigning, even null, refreshes the picker; null makes refreshes use calculateInitialValue.
     */
    var initialValue: Float? = null
        set(value) {
            field = value
            updatePicker()
        }

    private val observer: Observer<UserEvvolor> = Observer { updatePicker() }

    init {
        // Inflation must come before initPicker, which reaches the switch and picker views from
        // the layout.
        inflate(context, R.layout.picker_by_unit_view, this)
        initPicker()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever has no lifecycle owner, so the observer is tied to window attachment here
        // and removed on detach.
        UserEvvolor.getUserEvvolorLiveData().observeForever(observer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UserEvvolor.getUserEvvolorLiveData().removeObserver(observer)
    }

    /**
     * Highest decimal digit; null means whole numbers only, which hides the decimal column.
     */
    protected open fun getMaxDecimal(): Int? = 9
    /**
     * Defaults convert weight between pounds and kilograms; pickers for other measures override
     * both.
     */
    protected open fun Float.toMetric(): Float = WeightUnit.POUNDS.toKilograms(this)
    protected open fun Float.toImperial(): Float = WeightUnit.KILOGRAMS.toPounds(this)

    open fun getSelectedValue(): Float {
        return if (pickerDecimal.isVisible) {
            // One decimal digit, so integer 72 with decimal 5 reads 72.5.
            pickerInteger.value + (pickerDecimal.value / 10f)
        } else {
            pickerInteger.value.toFloat()
        }
    }

    fun getPickerValueInMetric(): Float {
        return getSelectedValue().let { value ->
            if (isMetricUser()) {
                value
            } else {
                value.toMetric()
            }
        }
    }

    protected open fun setDisplayedParts() {
        // Labels read .0, .1 and so on up to the maximum digit.
        pickerDecimal.displayedValues = (0..(getMaxDecimal() ?: 9)).map { ".$it" }.toTypedArray()
    }

    protected open fun splitPicker(value: Float): Pair<Int, Int> = value.parseParts()

    private fun getSelectedPickerUnit(): PickerUnit = if (isMetricUser()) getMetricUnit() else getImperialUnit()

    private fun initPicker() {
        initPickerLabels()
        if (shouldConstraintMaxDecimal()) {
            setPickerListener()
        }

        switchWeightUnit.setOnCheckedChangeListener { _, _ ->
            val newUnit = if (isMetricUser()) Units.IMPERIAL else Units.METRIC
            toggled = true
            Logger.d("PickerType", newUnit.toString())
            Units.saveUnit(newUnit)
        }
    }

    private fun initPickerLabels() {
        val labels = getPickerLabels()

        // The on label names the other unit, so switching on means changing to it.
        if (isMetricUser()) {
            switchWeightUnit.onValue = Dictionary.get(labels.imperial)
            switchWeightUnit.offValue = Dictionary.get(labels.metric)
        } else {
            switchWeightUnit.onValue = Dictionary.get(labels.metric)
            switchWeightUnit.offValue = Dictionary.get(labels.imperial)
        }

        labels.sideUnit?.let {
            obpPickerSideUnit.setTextKey(it)
        }
    }

    open fun shouldConstraintMaxDecimal(): Boolean = false

    protected abstract fun getMetricUnit(): PickerUnit

    protected abstract fun getImperialUnit(): PickerUnit

    protected open fun updatePicker() {
        updatePickerValues()
        setDivider()
    }

    private fun updatePickerValues() {
        // Must run before the ranges change, since a toggle reads the old selection from the
        // columns and new min or max values can clamp it.
        val convertedValue = setCurrentValue()
        val unit = getSelectedPickerUnit()
        val min = unit.min
        val max = unit.max

        pickerInteger.apply {

            minValue = min.toInt()
            maxValue = max.toInt()
        }

        pickerDecimal.apply {
            minValue = 0

            // The decimal range is set before the integer value and again after it, so the decimal
            // value is assigned against the maximum for the newly set integer rather than an older
            // one.
            updateMaxDecimal()
            getMaxDecimal()?.let {
                val (integer, decimal) = splitPicker(convertedValue)

                this@PickerByUnitView.pickerInteger.value = integer
                updateMaxDecimal()
                pickerDecimal.value = decimal
            } ?: run {
                // Whole-number pickers round, e.g. 170.6 becomes 171.
                this@PickerByUnitView.pickerInteger.value = convertedValue.roundToInt()
            }
        }
    }

    private fun setPickerListener() {
        pickerInteger.apply {
            // Only for pickers that opt in through shouldConstraintMaxDecimal; each integer change
            // recomputes the decimal maximum and labels.
            setOnValueChangedListener { _, _, _ ->
                updateMaxDecimal()
            }
        }
    }

    private fun updateMaxDecimal() {
        pickerDecimal.apply {
            // Max is set before the labels so the label array matches the new range.
            maxValue = getMaxDecimal() ?: 9
            setDisplayedParts()
        }
    }

    private fun Float.convertSelection(): Float {
        return if (isMetricUser()) {
            // Direction follows the unit isMetricUser() reports at refresh time, e.g. now metric
            // means the old imperial selection is converted to metric.
            toMetric()
        } else {
            toImperial()
        }
    }

    private fun setCurrentValue(): Float {
        return if (toggled) {
            toggled = false
            getSelectedValue().convertSelection()
        } else {
            initialValue ?: calculateInitialValue()
        }
    }

    protected abstract fun calculateInitialValue(): Float

    protected abstract fun getPickerLabels(): PickerLabels

    private fun setDivider() {
        // The decimal column and the side unit label are shown alternately.
        if (getMaxDecimal() != null) {
            with(AppUtils) {
                obpPickerSideUnit.hide()
                divider.show()
                pickerDecimal.show()
            }
        } else {
            with(AppUtils) {
                obpPickerSideUnit.show()
                divider.hide()
                pickerDecimal.hide()
            }
        }
    }

    /**
     * Range and fallback value for one unit; min and max become integer-column bounds after
     * truncation.
     */
    data class PickerUnit(val unit: Units, val min: Float, val max: Float, val default: Float)
    /**
     * Dictionary keys for the switch labels, plus an optional side label shown beside whole-number
     * pickers.
     */
    data class PickerLabels(
        val metric: String,
        val imperial: String,
        val sideUnit: String?
    )
}
