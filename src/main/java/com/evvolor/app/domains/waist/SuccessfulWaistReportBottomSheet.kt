/*
 * Takes the waist the user picked in cm or inches from the "value" argument and converts it to
 * centimetres. On first creation only, it stores that value on the user profile, writes the user
 * cache and records a valid waist report stamped with the current time. The sheet then shows the
 * picked value with its unit label, and Done closes it.
 */
package com.evvolor.app.domains.waist

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.util.bottomSheet.cmAndInch.convertCmOrInchToMetric
import com.evvolor.app.util.bottomSheet.cmAndInch.getCmOrInchLabel
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.model.MeasureWaist
import java.util.Calendar

/**
 * Reports the waist picked in the user's unit (argument "value") and shows it as done.
 */
class SuccessfulWaistReportBottomSheet : AnalyticsBaseBottomSheet(R.layout.bottom_sheet_successful_waist_report) {

    override fun getScreenName(): String = "Waist Report Success"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getFloat gives 0 when the argument is missing, and that 0 would then be converted and
        // reported.
        val value = requireArguments().getFloat("value")
        val waistInCm = convertCmOrInchToMetric(value)

        // Reported once, when the sheet is first created.
        if (savedInstanceState == null) {
            // The profile gets the metric value, and the cache is written straight after.
            UserEvvolor.getInstance().waistUser = waistInCm
            UserEvvolor.saveToCache()
            // true marks the report as valid, so WaistReportViewModel also sends it to the server;
            // the time is now, in the server's long date format.
            WaistReportViewModel.saveWaistReport(
                MeasureWaist(waistInCm, Utils.longDateFormatterServer.format(Calendar.getInstance().time)),
                true
            )
        }

        // Shows the value in the user's own unit, not the converted centimetres.
        view.findViewById<DictionaryTextView>(R.id.lblWaist).text = value.roundString()
        view.findViewById<DictionaryTextView>(R.id.lblWaistUnit).text = getCmOrInchLabel()
        // dismissAllowingStateLoss lets Done close the sheet even after the fragment state has
        // been saved.
        view.findViewById<DictionaryButton>(R.id.doneBtn).setOnClickListener { dismissAllowingStateLoss() }
    }
}
