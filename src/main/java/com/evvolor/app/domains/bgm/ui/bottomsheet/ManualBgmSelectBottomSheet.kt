/*
 * Shows a bottom sheet where the user picks a reading with a whole-number picker and a decimal
 * picker, switches between mg/dL and mmol, and confirms. It shares a BgmReportViewModel with the
 * parent fragment, and the picker ranges come from that view model's bgmPickerData, rebuilt on
 * each emission. Toggling the unit reports analytics, saves the unit choice, notifies the view
 * model and stores the current picker reading in pickerValueInMGDL. On confirm, the picker text is
 * parsed by the view model, passed to listener, and the sheet is dismissed.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.domains.weight.model.PickerData
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.EvvolorStyledSwitchView
import com.evvolor.bgm.BgmHelpers
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.iflet
import com.shawnlin.numberpicker.NumberPicker

class ManualBgmSelectBottomSheet(private val defaultValue:Float?, private val listener: (Float) -> Unit):
    AnalyticsBaseBottomSheet(R.layout.fragment_bgm_picker) {

    private lateinit var bgmReportViewModel: BgmReportViewModel

    override fun getScreenName() = "Bgm Manual"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the parent fragment, so the sheet must be shown from a
        // fragment or this throws.
        bgmReportViewModel = ViewModelProvider(parentFragment!!)[BgmReportViewModel::class.java]

        // Seeds the view model with the caller's value before observing, so picker data built from
        // it can reflect the default.
        defaultValue?.let { bgmReportViewModel.pickerValueInMGDL = it }

        bgmReportViewModel.bgmPickerData.observe(viewLifecycleOwner) {
            initBottomSheetPicker(it)
        }


        requireView().findViewById<DictionaryTextView>(R.id.title).setTextKey("Set_bgm")
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setTextKey("Log_button")
        val switchBgmUnit = requireView().findViewById<EvvolorStyledSwitchView>(R.id.switchBgmUnit)

        // Checked means mmol, unchecked means mg/dL
        switchBgmUnit.setChecked(UserEvvolor.getInstance().bgmUnitsForUser != 1)
        // If bgmUnitsForUser is 1, the switch is unchecked, isMG is true, and the decimal picker
        // is hidden.
        setPickerLayoutByUnit(!switchBgmUnit.isChecked())

        switchBgmUnit.setOnCheckedChangeListener { _, isChecked ->

            Segment.reportButton("units - ${if(!isChecked) "mgdl" else "mmol"}")
            BgmHelpers.setBgmMeasureUser(!isChecked)

            val bgUnit = isChecked.iflet(BgmHelpers.MMOL) ?: BgmHelpers.MGDL
            bgmReportViewModel.sendBgUnitChanged(bgUnit)
            // Joins both pickers as "whole.decimal", e.g. 5 and 4 give "5.4", read before the
            // layout changes for the new unit.
            val input = "${requireView().findViewById<NumberPicker>(R.id.pickerInteger).value}.${requireView().findViewById<NumberPicker>(R.id.pickerDecimal).value}"

            bgmReportViewModel.pickerValueInMGDL = input.toFloat()

            setPickerLayoutByUnit(!isChecked)
        }

        switchBgmUnit.onValue = Dictionary.get("Mmol_label")
        switchBgmUnit.offValue = Dictionary.get("Mgdl_label")

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            Segment.reportButton("next")

            // Example: whole 120 with decimal 0 gives "120.0". The view model parses that string,
            // and its result goes to the caller.
            val inputString = "${requireView().findViewById<NumberPicker>(R.id.pickerInteger).value}.${requireView().findViewById<NumberPicker>(R.id.pickerDecimal).value}"
            val inMgdl = bgmReportViewModel.parseBgmPickerResult(inputString)
            listener(inMgdl)

            dismiss()
        }
    }

    /**
     * Sets the whole picker's range and position from data. The decimal picker always starts at
     * 0..9, shown as ".0" to ".9".
     */
    private fun initBottomSheetPicker(data: PickerData) {

        val numberPickerWhole = requireView().findViewById<NumberPicker>(R.id.pickerInteger)
        numberPickerWhole.minValue = data.wholeMin
        numberPickerWhole.maxValue = data.wholeMax
        numberPickerWhole.value = data.currentWhole


        val numberPickerDecimal = requireView().findViewById<NumberPicker>(R.id.pickerDecimal)
        numberPickerDecimal.minValue = 0
        numberPickerDecimal.maxValue = 9
        numberPickerDecimal.displayedValues = (0..9).toList().map { ".$it" }.toTypedArray()
        numberPickerDecimal.value = data.currentPart

        // At the top whole value, the decimal is capped. With wholeMax 33 and maxDecimalValue 3,
        // the highest choice is 33.3. Any other whole value allows ".0" to ".9" again.
        numberPickerWhole.setOnValueChangedListener { _, _, newVal ->

            if (newVal == data.wholeMax) {
                numberPickerDecimal.maxValue = data.maxDecimalValue
                val numbers = (0..data.maxDecimalValue).toList()
                numberPickerDecimal.displayedValues = numbers.map { ".$it" }.toTypedArray()
            } else {
                numberPickerDecimal.maxValue = 9
                val numbers = (0..9).toList()
                numberPickerDecimal.displayedValues = numbers.map { ".$it" }.toTypedArray()
            }
        }
    }

    /**
     * In mg/dL mode only whole numbers are offered, so the divider and decimal picker are hidden.
     * In mmol mode both are shown.
     */
    private fun setPickerLayoutByUnit(isMG: Boolean) {
        if (isMG) {
            AppUtils.hide(requireView().findViewById(R.id.divider))
            AppUtils.hide(requireView().findViewById(R.id.pickerDecimal))
        } else {
            AppUtils.show(requireView().findViewById(R.id.divider))
            AppUtils.show(requireView().findViewById(R.id.pickerDecimal))
        }
    }
}
