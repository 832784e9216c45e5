/*
 * Shows a bottom sheet where the user picks how many days before sensor replacement a reminder
 * fires, from the same day up to five days. The choice is written into a SensorsReminderViewModel
 * shared with the parent fragment, and the flow then moves on. When the view is created, it fills
 * the title, the subtitle and a footer showing the sensor end date, sets up the confirm button,
 * and then seeds the picker from the view model's current item. The picker's index maps directly
 * onto the options list, so that list's order links the shown text, the analytics label and the
 * stored value.
 */
package com.evvolor.app.domains.cgm.views.reportFlows.replacement

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evvolor.app.R
import com.evvolor.app.domains.cgm.sensorTag
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.app.util.AppUtils.toPrettyString
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.replacePlaceHolder
import java.util.Date
import evvolor.com.widgets.segment.SegmentVersion

class CGMReplacementDayFragment : BaseBottomSheetFragment(R.layout.bottom_sheet_picker) {
    private val viewModel by lazy {
        // Scoped to the parent fragment's store so that this sheet and the other steps of the flow
        // share one view model instance; this requires a parent fragment that is a
        // ViewModelStoreOwner.
        ViewModelProvider(parentFragment as ViewModelStoreOwner).get(SensorsReminderViewModel::class.java)
    }
    /**
     * Order is significant: picker index i selects options[i], so index 0 is DAY_OF and index 5 is
     * FIVE.
     */
    private val options = arrayListOf(
        SensorReplacementReminderDay.DAY_OF,
        SensorReplacementReminderDay.ONE,
        SensorReplacementReminderDay.TWO,
        SensorReplacementReminderDay.THREE,
        SensorReplacementReminderDay.FOUR,
        SensorReplacementReminderDay.FIVE
    )

    override fun getScreenName(): String = "CGM Replacement day"
    override val titleKey: String = "Replacement_Select_day"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val info = viewModel.currentItem.value
        val singleTask = viewModel.isSingleTask
        val title = titleKey
        requireView().findViewById<DictionaryTextView>(R.id.title).setTextKey(title)
        requireView().findViewById<DictionaryTextView>(R.id.subtitle).run {
            AppUtils.show(this)
            setTextKey("Replacement_Select_day_subtitle")
        }
        requireView().findViewById<DictionaryTextView>(R.id.bottomText).run {
            AppUtils.show(this)
            // Falls back to today when the sensor end date is unknown or unparsable
            val date = CgmFeatureInstance.cgmModel?.endDate?.toDate()?.toPrettyString() ?: Date().toPrettyString()
            setTextKey("Replacement_info_date_text", date)
        }
        (requireView().findViewById(R.id.confirmBtn) as DictionaryButton).run {
            // In single-task mode this step ends the flow, so the button reads Done; otherwise
            // later stages follow.
            setTextKey(if (singleTask) "Done_button" else "Next_button")
            segmentVersion = SegmentVersion.VERSION2
            segmentTag = sensorTag
            setOnClickListener {
                (requireView().findViewById<EvvolorPicker>(R.id.picker)).value.let {
                    options[it]
                }.also {
                    viewModel.setDay(it)
                    viewModel.goToNextStage()
                }
            }
        }
        // When there is no current item, null is passed and the picker gets no preset selection.
        initPicker(info?.day)
    }

    private fun initPicker(days: SensorReplacementReminderDay?) {
        val picker = (requireView().findViewById<EvvolorPicker>(R.id.picker))
        picker.wrapSelectorWheel = true
        picker.initPicker(
            options.map { it.getText() }.toTypedArray(),
            days?.run { options.indexOf(this).coerceAtLeast(0) },
            wrapText = true,
            segmentName = "Replacement_Select_day",
            segmentTags = sensorTag
        ) {
            // Analytics label for the selected option
            options[it].key + "-[${options[it].count}]"
        }
        AppUtils.hide(requireView().findViewById(R.id.cancelBtn))
    }

    /**
     * count is the number of days before replacement; TWO to FIVE share one dictionary key and
     * differ only in the count substituted into it.
     */
    enum class SensorReplacementReminderDay(val count: Int, val key: String) {
        DAY_OF(0, "Replacement_default_heading"),
        ONE(1, "Replacement_one_day"),
        TWO(2, "Replacement_multiple_days"),
        THREE(3, "Replacement_multiple_days"),
        FOUR(4, "Replacement_multiple_days"),
        FIVE(5, "Replacement_multiple_days");

        fun getText(): String {
            // The count fills the dictionary text's placeholder, so TWO renders the shared
            // multiple-days text with 2.
            return Dictionary.get(this.key).replacePlaceHolder("${this.count}")
        }

        companion object {
            /**
             * Returns null for a null count or any count outside 0..5.
             */
            fun getByCount(integer: Int?): SensorReplacementReminderDay? =
                values().find { it.count == integer }
        }
    }
}
