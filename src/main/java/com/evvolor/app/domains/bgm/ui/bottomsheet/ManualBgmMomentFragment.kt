/*
 * Second step of manual glucose reporting, where the user chooses the moment of day of a reading
 * with a wheel picker. The picker's indexes map one to one onto a fixed list of six MeasureType
 * values, displayed through their text labels. On confirm the chosen type's value is stored in the
 * BgmReportViewModel shared through the parent fragment, and the flow moves on to measurement
 * entry.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.domains.bgm.model.text
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.app.util.AppUtils
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
class ManualBgmMomentFragment : AnalyticsFragment(R.layout.bottom_sheet_picker) {

    override fun getScreenName(): String {
        return "Bgm Select Moment"
    }

    private lateinit var bgmReportViewModel: BgmReportViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires a parent fragment, which owns the view model shared with the other report
        // steps, and throws without one.
        bgmReportViewModel = ViewModelProvider(parentFragment!!).get(BgmReportViewModel::class.java)

        requireView().findViewById<DictionaryTextView>(R.id.title).setTextKey("Set_bgm_daymoment")
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setTextKey("Next_button")
        // The order here is the order on the wheel, and index 0, fasting, is preselected.
        val moments = arrayListOf(MeasureType.fasting, MeasureType.preMeal, MeasureType.afterMeal, MeasureType.bedtime, MeasureType.exercise, MeasureType.other)
        requireView().findViewById<EvvolorPicker>(R.id.picker).apply {
            minValue = 0
            // Keeps the picker's range equal to the list's indexes, so the lookup on confirm
            // cannot go out of bounds.
            maxValue = moments.size - 1
            displayedValues = moments.map { it.text }.toTypedArray()
            // Scrolling past the last moment wraps around to the first.
            wrapSelectorWheel = true
        }
        requireView().findViewById<DictionaryButton>(R.id.cancelBtn).apply {
            AppUtils.hide(this)
        }
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            Segment.reportButton("next")
            bgmReportViewModel.apply {
                // The picker's value is an index into moments; the underlying value of that
                // MeasureType, not its label, is what the view model stores.
                setMoment(moments[requireView().findViewById<EvvolorPicker>(R.id.picker).value].value)
                setCurrentStage(ReportBgmMenuBottomSheet.Stage.SelectMeasurement)
                }
        }
    }
}
