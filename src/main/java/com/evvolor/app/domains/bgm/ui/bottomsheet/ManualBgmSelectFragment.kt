/*
 * Lets the user pick a measurement with two number pickers, a whole part and a decimal part, and
 * switch between mg/dL and mmol units. The picker ranges come from pickerData, which is observed
 * on a view model shared through the parent fragment. Changing the unit stores the choice, tells
 * the view model and shows or hides the decimal picker. Confirming joins both picker values into a
 * "whole.decimal" string, which the view model parses and saves before the sheet moves to the Done
 * stage. The view model has to be assigned before the observer and listeners below can use it.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evvolor.app.AnalyticsFragment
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
import com.shawnlin.numberpicker.NumberPicker
import com.evvolor.analytics.segment.Segment

class ManualBgmSelectFragment : AnalyticsFragment(R.layout.fragment_bgm_picker) {
    private lateinit var bgmReportViewModel: BgmReportViewModel

    override fun getScreenName(): String {
        return "Bgm Select Measurement"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the parent fragment, so fragments under the same parent get
        // the same instance. The cast fails if there is no parent fragment.
        bgmReportViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(BgmReportViewModel::class.java)

        // Each emission resets the picker ranges and replaces the whole-number change listener.
        bgmReportViewModel.bgmPickerData.observe(viewLifecycleOwner, { pickerData ->
            initBottomSheetPicker(pickerData)
        })


        view.findViewById<DictionaryTextView>(R.id.title).setTextKey("Set_bgm")
        view.findViewById<DictionaryButton>(R.id.confirmBtn).setTextKey("Log_button")

        // Checked means mmol. The switch is off only when the stored unit is 1, and in that case
        // the picker opens in the mg/dL layout with the decimal hidden.
        view.findViewById<EvvolorStyledSwitchView>(R.id.switchBgmUnit).setChecked(
            UserEvvolor.getInstance().bgmUnitsForUser != 1)
        setPickerLayoutByUnit(!view.findViewById<EvvolorStyledSwitchView>(R.id.switchBgmUnit).isChecked())
        view.findViewById<EvvolorStyledSwitchView>(R.id.switchBgmUnit)
            .setOnCheckedChangeListener { _, isChecked ->
                Segment.reportButton("units - " + if (!isChecked) "mgdl" else "mmol")
                BgmHelpers.setBgmMeasureUser(!isChecked)
                bgmReportViewModel.sendBgUnitChanged(if (isChecked) BgmHelpers.MMOL else BgmHelpers.MGDL)
                // The two pickers are read before the layout changes. For example, 120 and 5 give
                // 120.5f. In mg/dL the hidden decimal picker still contributes its value.
                bgmReportViewModel.pickerValueInMGDL = ((view.findViewById<NumberPicker>(R.id.pickerInteger).value.toString() + "." +
                        view.findViewById<NumberPicker>(R.id.pickerDecimal).value)
                        .toFloat())
                // The argument is inverted because a checked switch means mmol, and mg/dL is the
                // layout without a decimal.
                setPickerLayoutByUnit(!isChecked)
            }

        view.findViewById<EvvolorStyledSwitchView>(R.id.switchBgmUnit).onValue = Dictionary.get("Mmol_label")
        view.findViewById<EvvolorStyledSwitchView>(R.id.switchBgmUnit).offValue = Dictionary.get("Mgdl_label")

        view.findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            Segment.reportButton("next")
            // Both pickers always go into the string. For example, 7 and 3 give "7.3", and parsing
            // is left to the view model.
            val value = view.findViewById<NumberPicker>(R.id.pickerInteger).value.toString() + "." +
                    view.findViewById<NumberPicker>(R.id.pickerDecimal).value.toString()
            bgmReportViewModel.setMeasurement(bgmReportViewModel.parseBgmPickerResult(value))
            // The order matters: the value is set, then saved, then the stage changes.
            bgmReportViewModel.saveBgMeasurement()
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Done)
        }
    }


    private fun initBottomSheetPicker(pickerData: PickerData) {
        requireView().findViewById<NumberPicker>(R.id.pickerInteger).apply {
            minValue = pickerData.wholeMin
            maxValue = pickerData.wholeMax
            value = pickerData.currentWhole
        }
        requireView().findViewById<NumberPicker>(R.id.pickerDecimal).apply {
            minValue = 0
            maxValue = 9
            // Labels ".0" to ".9" line up one to one with the values 0 to 9.
            displayedValues = (0..9).map { ".$it" }.toTypedArray()
            value = pickerData.currentPart
        }

        val decimalPicker = requireView().findViewById<NumberPicker>(R.id.pickerDecimal)
        requireView().findViewById<NumberPicker>(R.id.pickerInteger).apply {
            // At the highest whole value the decimal part is capped at maxDecimalValue
            setOnValueChangedListener { picker, oldVal, newVal ->
                if (newVal == pickerData.wholeMax) {
                    // For example, with wholeMax 33 and maxDecimalValue 3, choosing 33 limits the
                    // decimal to .0 through .3. The labels are rebuilt so there is exactly one
                    // label per value.
                    decimalPicker.maxValue = pickerData.maxDecimalValue
                    decimalPicker.displayedValues =
                        (0..pickerData.maxDecimalValue).map { ".$it" }.toTypedArray()
                } else {
                    // Any whole value below the maximum restores the full .0 to .9 range.
                    decimalPicker.maxValue = 9
                    decimalPicker.displayedValues = (0..9).map { ".$it" }.toTypedArray()
                }
            }
        }
    }

    // mg/dL values are whole numbers, so the decimal picker is hidden for them
    private fun setPickerLayoutByUnit(isMgdl: Boolean) {
        if (isMgdl) {
            AppUtils.hide(requireView().findViewById<View>(R.id.divider))
            AppUtils.hide(requireView().findViewById<NumberPicker>(R.id.pickerDecimal))
        } else {
            AppUtils.show(requireView().findViewById<View>(R.id.divider))
            AppUtils.show(requireView().findViewById<NumberPicker>(R.id.pickerDecimal))
        }
    }
}
