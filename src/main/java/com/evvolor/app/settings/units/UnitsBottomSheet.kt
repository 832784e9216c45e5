/*
 * Shows a metric/imperial radio choice inside the base sheet's container and saves the pick on
 * confirm. The stored user ordinal drives the initial check. The save button maps the checked
 * button back to a Units value before calling Units.saveUnit.
 */
package com.evvolor.app.settings.units

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryRadioButton

class UnitsBottomSheet : AnalyticsBaseBottomSheet() {
    override fun getScreenName() = "Metrics"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = view.findViewById<ViewGroup>(R.id.fragment_container)
        View.inflate(context, R.layout.bottom_sheet_units, container)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroupMetric)
        radioGroup.layoutDirection =
            if (Dictionary.isRtl()) View.LAYOUT_DIRECTION_LTR else View.LAYOUT_DIRECTION_RTL
        // Only a stored METRIC ordinal checks the metric button; IMPERIAL, NUN or any other value
        // checks imperial.
        view.findViewById<RadioGroup>(R.id.radioGroupMetric).check(
            view.findViewById<DictionaryRadioButton>(
                if (UserEvvolor.getInstance().unitsForUser == Units.METRIC.ordinal) R.id.unitMetric else R.id.unitImperial
            ).id
        )

        view.findViewById<DictionaryButton>(R.id.save).setOnClickListener {
            // Anything other than the metric button being checked yields IMPERIAL.
            val chosenValue =
                if (view.findViewById<RadioGroup>(R.id.radioGroupMetric).checkedRadioButtonId ==
                    view.findViewById<DictionaryRadioButton>(R.id.unitMetric).id
                ) Units.METRIC else Units.IMPERIAL
            // Saving, and so the network request, happens only when the choice differs from the
            // stored ordinal; the sheet closes either way.
            if (chosenValue.ordinal != UserEvvolor.getInstance().unitsForUser)
                Units.saveUnit(chosenValue)
            dismiss()
        }
    }
}
