/*
 * Shows a summary bottom sheet for one sensor reminder in the CGM flow, using a
 * SensorsReminderViewModel shared with the parent fragment. initViews shows only the rows whose
 * flow stages appear in viewModel.stages and sets keyed texts from the reminder type. It then
 * observes currentItem to refill the fields, the explainer block and the delay note whenever the
 * item changes. Tapping a field opens a CGMReplacementBottomSheet for that one stage, and its
 * callback writes the edited item back through setItem, which the observer then displays. The save
 * button enables the reminder, sends it to the server and moves to the next stage on success.
 */
package com.evvolor.app.domains.cgm.views.reportFlows.replacement

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.cgm.models.CgmFlowStages
import com.evvolor.app.domains.cgm.models.SensorReminderType.ReminderType
import com.evvolor.app.domains.cgm.models.keyPrefix
import com.evvolor.app.domains.cgm.sensorTag
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.setLinkText
import com.evvolor.app.util.setPrettyDate
import com.evvolor.app.util.toVisibility
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.getCalendar
import com.evvolor.logger.Logger
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_cgm_replacement_summary.*
import evvolor.com.widgets.segment.SegmentVersion

class CGMReplacementSummaryFragment : BaseBottomSheetFragment(R.layout.fragment_cgm_replacement_summary) {

    /**
     * The view model is scoped to the parent fragment, so this sheet shares stages and currentItem
     * with its host. The parent must be a ViewModelStoreOwner, or the cast throws on first access.
     */
    private val viewModel: SensorsReminderViewModel by lazy {
        ViewModelProvider(parentFragment as ViewModelStoreOwner).get(SensorsReminderViewModel::class.java)
    }

    /**
     * Kept so the SUCCESS and ERROR branches can dismiss the dialog that the LOADING branch
     * showed.
     */
    private var loadingDialog: EvvolorLoadingDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val stages = viewModel.stages
        // Each row is shown according to whether its stage is part of this flow. bottomText
        // follows the Day stage, as tilDay does.
        tilDay.visibility = stages?.contains(CgmFlowStages.Day).toVisibility()
        tilDate.visibility = stages?.contains(CgmFlowStages.Date).toVisibility()
        tilFrequency.visibility = stages?.contains(CgmFlowStages.Frequency).toVisibility()
        tilTime.visibility = stages?.contains(CgmFlowStages.Time).toVisibility()
        tilTimeSecond.visibility = stages?.contains(CgmFlowStages.Time_2).toVisibility()
        bottomText.visibility = stages?.contains(CgmFlowStages.Day).toVisibility()
        // Uses the CGM model's end date, or the current date when the model or its end date is
        // missing.
        bottomText.setTextKey(
            "Replacement_info_date_text",
            with(AppUtils) {
                CgmFeatureInstance.cgmModel?.endDate?.toDate()?.toPrettyString()
                    ?: Date().toPrettyString()
            }
        )

        // The heading, date key and time hint are set once, from the value present when the view
        // is created. The observer below does not update them. For example, the Morning_night type
        // uses the hint key "Morning_time" instead of "<prefix>_time".
        viewModel.currentItem.value?.let {
            val keyPrefix = it.type.keyPrefix
            val heading = getHeading(it.type)
            title.setTextKey(heading)
            etDate.setTextKey("${keyPrefix}_date")
            val subKey =
                if (it.type == ReminderType.Morning_night) "Morning_time"
                else "${keyPrefix}_time"
            tilTime.hint = Dictionary.get(subKey)
        }
        // Fires with the current value and again after each setItem from an edit sheet, so the
        // fields show the latest edit.
        viewModel.currentItem.observe(viewLifecycleOwner) { sensor ->
            with(AppUtils) {
                etDay.setText(sensor.day?.getText())
                etFrequency.setText(Dictionary.get(sensor.frequency?.key))
                etDate.setPrettyDate(sensor.date.toDate())
                etTime.setText(sensor.time)
                // When secondTime is null, etTimeSecond is left as it was.
                sensor.secondTime?.let { etTimeSecond.setText(it) }
                // The explainer block appears only for types that have an explainerType. Its text,
                // icon and background tint all come from that object.
                sensor.type.explainerType?.run {
                    explainer_layout.show()
                    // Tapping a link in the explainer text opens it in WebActivity under the
                    // "Sensor_Meal_Info_link_title" key.
                    explainerText.setLinkText(Dictionary.get(explainerKey)) { link ->
                        link?.let {
                            WebActivity.openWebPage(
                                requireActivity(),
                                Dictionary.get("Sensor_Meal_Info_link_title"),
                                link,
                                "Sensor_Meal_Info_link_title"
                            )
                        }
                    }
                    explainerImage.setImageResource(explainerIcon)
                    explainerBG.imageTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            explainerColor
                        )
                    )
                }

                // The delay note is shown only when delayMins passes GreaterThenZeroOr. The
                // reminder time is shifted by that many minutes. For example, if sensor.time
                // parses to 08:00 and delayMins is 15, the calendar becomes 08:15, which is
                // formatted by toServerTime. If sensor.time does not parse, time is null.
                sensor.delayMins?.GreaterThenZeroOr()?.let { delayTime ->
                    bottomText.show()
                    val time = sensor.time
                        .toTime()
                        ?.getCalendar()
                        ?.apply { add(Calendar.MINUTE, delayTime) }
                        ?.time
                        ?.toServerTime()
                    bottomText.setTextKey("Reminder_time_date_text", time)
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_reminder_delay
                    )?.let {
                        // Places the delay icon on the start side of the text.
                        bottomText.setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null)
                    }
                }
            }
        }
        save.run {
            // Uses the "Save_button" label when the flow is a single task, and
            // "Set_reminder_button" otherwise.
            setTextKey(if (viewModel.isSingleTask) "Save_button" else "Set_reminder_button")
            segmentVersion = SegmentVersion.VERSION2
            segmentTag = sensorTag
            setOnClickListener {
                // enable is called before the upload. Each click calls sendDataToServer again and
                // observes the LiveData it returns.
                viewModel.enable()
                viewModel.sendDataToServer().observe(viewLifecycleOwner) {
                    when (it.status) {
                        Status.SUCCESS -> {
                            loadingDialog?.dismiss()
                            viewModel.goToNextStage()
                        }
                        Status.ERROR -> {
                            loadingDialog?.dismiss()
                            // 7008: no internet connection
                            if (ErrorCodes.strErrorToInt(it.message) == 7008)
                                ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                            else
                                ErrorDialog.showGeneralError(requireActivity())
                        }
                        Status.LOADING -> {
                            Logger.d(getScreenName(), "Loading")
                            // A dialog is created on every LOADING emission. Only the last one
                            // created is referenced, so it is the one the later branches dismiss.
                            loadingDialog = EvvolorLoadingDialog(requireActivity())
                                .apply { show() }
                        }
                        else -> {}
                    }
                }
            }
        }
        initClickListeners()
    }

    /**
     * Builds the heading key from the type's prefix; a prefix "X" gives "X_heading".
     */
    private fun getHeading(type: ReminderType): String {
        val prefix = type.keyPrefix
        return "${prefix}_heading"
    }

    /**
     * The five edit sheets are built the same way and differ only in STAGE_REPLACEMENT. Each
     * passes the current item with SINGLE_TASK set to true, so the sheet edits one stage, and its
     * callback feeds the result to setItem. Each is shown on the activity's fragment manager with
     * the tag "cgm".
     */
    private fun initClickListeners() {
        etDay.setOnClickListener {
            CGMReplacementBottomSheet {
                viewModel.setItem(it)
            }.apply {
                arguments = bundleOf(
                    "SENSOR_ITEM" to viewModel.currentItem.value,
                    "SINGLE_TASK" to true,
                    "STAGE_REPLACEMENT" to CgmFlowStages.Day
                )
            }.show(requireActivity().supportFragmentManager, "cgm")
        }
        etDate.setOnClickListener {
            CGMReplacementBottomSheet {
                viewModel.setItem(it)
            }.apply {
                arguments = bundleOf(
                    "SENSOR_ITEM" to viewModel.currentItem.value,
                    "SINGLE_TASK" to true,
                    "STAGE_REPLACEMENT" to CgmFlowStages.Date
                )
            }.show(requireActivity().supportFragmentManager, "cgm")
        }
        etTime.setOnClickListener {
            CGMReplacementBottomSheet {
                viewModel.setItem(it)
            }.apply {
                arguments = bundleOf(
                    "SENSOR_ITEM" to viewModel.currentItem.value,
                    "SINGLE_TASK" to true,
                    "STAGE_REPLACEMENT" to CgmFlowStages.Time
                )
            }.show(requireActivity().supportFragmentManager, "cgm")
        }
        etTimeSecond.setOnClickListener {
            CGMReplacementBottomSheet {
                viewModel.setItem(it)
            }.apply {
                arguments = bundleOf(
                    "SENSOR_ITEM" to viewModel.currentItem.value,
                    "SINGLE_TASK" to true,
                    "STAGE_REPLACEMENT" to CgmFlowStages.Time_2
                )
            }.show(requireActivity().supportFragmentManager, "cgm")
        }
        etFrequency.setOnClickListener {
            CGMReplacementBottomSheet {
                viewModel.setItem(it)
            }.apply {
                arguments = bundleOf(
                    "SENSOR_ITEM" to viewModel.currentItem.value,
                    "SINGLE_TASK" to true,
                    "STAGE_REPLACEMENT" to CgmFlowStages.Frequency
                )
            }.show(requireActivity().supportFragmentManager, "cgm")
        }
    }

    /**
     * Also used as the tag for the loading log line in the save observer.
     */
    override fun getScreenName(): String = "CGM replacement summary"

}
