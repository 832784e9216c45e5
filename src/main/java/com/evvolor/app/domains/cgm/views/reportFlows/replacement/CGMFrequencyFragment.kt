/*
 * Bottom sheet step where the user chooses a replacement frequency for the current item in the
 * SensorsReminderViewModel shared with the parent fragment. The frequency list is copied from the
 * view model in onViewCreated before initViews runs, because both the picker labels and the
 * confirm handler index into it. Unlike the date step, this sheet reads the current item once
 * instead of observing it.
 */
package com.evvolor.app.domains.cgm.views.reportFlows.replacement

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.domains.cgm.models.SensorReminderModel.SensorReplacementFrequency
import com.evvolor.app.domains.cgm.models.keyPrefix
import com.evvolor.app.domains.cgm.sensorTag
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.segment.SegmentVersion

class CGMFrequencyFragment : BaseBottomSheetFragment(com.abbott.adc.freestyle.mfs.us.R.layout.bottom_sheet_picker) {

    private lateinit var options: List<SensorReplacementFrequency>
    private val viewModel by lazy {
        ViewModelProvider(parentFragment!!)[SensorsReminderViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        options = viewModel.frequencies
        initViews()
    }

    private fun initViews() {
        // If no item is set yet, the sheet keeps its layout defaults and gets no confirm handler.
        val item = viewModel.currentItem.value ?: return
        val prefix = item.type.keyPrefix
        val isMultitask = viewModel.isSingleTask

        val title = prefix + "_Select_frequency"
        with(requireView().findViewById<EvvolorPicker>(R.id.picker)) {
            segmentName = title
        }

        requireView().findViewById<DictionaryTextView>(R.id.title).apply {
            setTextKey(title)
        }

        requireView().findViewById<DictionaryTextView>(R.id.subtitle).apply {
            show()
            setTextKey("${prefix}_Select_frequency_subtitle")
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            // isMultitask holds isSingleTask, so Done_button is shown for a single task and
            // Next_button otherwise.
            setTextKey(
                if (isMultitask) "Done_button" else "Next_button"
            )
            segmentVersion = SegmentVersion.VERSION2
            segmentTag = sensorTag
            setOnClickListener {
                // The picker value is used as an index into options, so the picker labels must
                // stay in the same order as that list.
                val value = requireView().findViewById<EvvolorPicker>(R.id.picker).value
                viewModel.setFrequency(options[value])
                viewModel.goToNextStage()
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.cancelBtn)?.hide()

        initPicker(item.frequency)

    }

    private fun initPicker(selectedFrequency: SensorReplacementFrequency?) {
        val picker = requireView().findViewById<EvvolorPicker>(R.id.picker)

        picker.wrapSelectorWheel = true

        val values = options.map { it.text }.toTypedArray()
        // With no saved frequency, null is passed. A saved frequency missing from options has its
        // indexOf result of -1 raised to 0, which selects the first entry.
        val selectedValue = selectedFrequency?.let {
            options.indexOf(it).coerceAtLeast(0)
        }
        picker.initPicker(values, selectedValue, true, segmentTags = sensorTag)
    }

    override fun getScreenName(): String =
        "CGM Replacement day"
}
