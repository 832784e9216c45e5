/*
 * Shows a bottom sheet for choosing the time of day of a sensor reminder, reading and writing the
 * same parent-scoped SensorsReminderViewModel as the other flow steps. The IS_SECOND_TIME argument
 * decides whether the sheet edits the item's time or its secondTime, and it also selects which
 * dictionary keys label the sheet. The time picker is filled from an observer on currentItem, so
 * it re-seeds whenever the item changes. Confirming converts the picked time to server format,
 * stores it, and advances the flow.
 */
package com.evvolor.app.domains.cgm.views.reportFlows.replacement

import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evvolor.app.R
import com.evvolor.app.domains.cgm.sensorTag
import com.evvolor.app.domains.cgm.models.SensorReminderType.ReminderType
import com.evvolor.app.domains.cgm.models.keyPrefix
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.presentation.common.view.EvvolorTimePicker
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.AppUtils.toServerTime
import com.evvolor.app.util.splitTime
import com.evvolor.core.Core
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.segment.SegmentVersion

class CGMReplacementTimeFragment : BaseBottomSheetFragment(R.layout.bottom_sheet_time_list) {
    private val viewModel by lazy {
        ViewModelProvider(parentFragment as ViewModelStoreOwner).get(SensorsReminderViewModel::class.java)
    }
    /**
     * Set in onViewCreated before initViews, because both getTimeKey and the observer read it.
     */
    private var isSecondTime = false

    override fun getScreenName(): String = "CGM replacement time"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key default to editing the first time.
        isSecondTime = arguments?.getBoolean("IS_SECOND_TIME") ?: false
        initViews()
    }

    private fun initViews() {
        // Without a current item nothing is set up, and the confirm button gets no click listener.
        val info = viewModel.currentItem.value ?: return
        val type = info.type
        // This one key labels the title, and with "_subtitle" appended it also labels the
        // subtitle.
        val timeKey = getTimeKey(type)
        requireView().findViewById<DictionaryTextView>(R.id.titleText).run {
            setTextKey(timeKey)
        }
        requireView().findViewById<DictionaryTextView>(R.id.subtitle).run {
            AppUtils.show(this)
            setTextKey(timeKey + "_subtitle")
        }
        AppUtils.hide(requireView().findViewById(R.id.bottomButtonsWithCancel))
        AppUtils.show(requireView().findViewById(R.id.bottomButtonsWithoutCancel))
        viewModel.currentItem.observe(viewLifecycleOwner) { info ->
            (if (isSecondTime) info.secondTime else info.time)?.let {
                val time = it.splitTime()
                val hours = time.first
                val minutes = time.second
                requireView().findViewById<EvvolorTimePicker>(R.id.timePicker).run {
                    // splitTime gives (hours, minutes), while initPicker takes minutes first,
                    // hence the swapped order.
                    initPicker(minutes, hours, timeKey, sensorTag)
                }
            }
            requireView().findViewById<EvvolorTimePicker>(R.id.timePicker)
                .setIs24HourView(DateFormat.is24HourFormat(Core.instance.context))
        }

        (requireView().findViewById(R.id.confirmBtnNoCancel) as DictionaryButton).run {
            val singleTask = viewModel.isSingleTask
            setTextKey(if (singleTask) "Done_button" else "Next_button")
            segmentVersion = SegmentVersion.VERSION2
            segmentTag = sensorTag
            setOnClickListener {
                requireView().findViewById<EvvolorTimePicker>(R.id.timePicker)
                    ?.getTime()?.let {
                        // The time is stored only when the picker returns one, but goToNextStage
                        // runs in either case.
                        viewModel.setTime(it.toServerTime(), isSecondTime)
                    }
                viewModel.goToNextStage()
            }
        }
    }

    // The second time of a reminder is always the night slot
    private fun getTimeKey(type: ReminderType): String {
        // For example, Morning_night gives "Morning_Select_time" for the first slot and
        // "Night_Select_time" for the second; any other type on its first slot gives its keyPrefix
        // followed by "_Select_time".
        return type.run {
            if (isSecondTime)
                "Night"
            else if (type == ReminderType.Morning_night)
                "Morning"
            else type.keyPrefix
        } + "_Select_time"
    }

    companion object
}
