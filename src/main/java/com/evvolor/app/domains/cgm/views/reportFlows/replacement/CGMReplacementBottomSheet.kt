/*
 * Runs a sensor replacement reminder as a sequence of stage screens inside a bottom sheet.
 * Arguments seed a sheet-scoped SensorsReminderViewModel with the item, an optional starting stage
 * and a single-task flag. Its currentStage then picks the child fragment and the back button's
 * visibility, and the back button steps the view model backward. In single-task mode an optional
 * listener receives the first non-null current item, and the Done stage closes the sheet.
 */
package com.evvolor.app.domains.cgm.views.reportFlows.replacement

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.domains.cgm.sensorTag
import com.evvolor.app.domains.cgm.models.CgmFlowStages
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.util.toVisibility
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import evvolor.com.widgets.EvvolorImageView
import evvolor.com.widgets.segment.SegmentVersion

class CGMReplacementBottomSheet(
    var singleTaskListener: ((SensorReminderModel) -> Unit)? = null
) : AnalyticsBaseBottomSheet() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(SensorsReminderViewModel::class.java)
    }

    private val isSingleTask by lazy {
        // A missing bundle or key reads as false, which is the normal multi-step flow.
        arguments?.getBoolean("SINGLE_TASK", false) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentSensorItem = arguments?.getParcelable<SensorReminderModel>("SENSOR_ITEM")
        val stageFromArguments =
            arguments?.getSerializable("STAGE_REPLACEMENT") as? CgmFlowStages?

        viewModel.isSingleTask = isSingleTask
        // The view model is seeded only when an item was passed, and a null stage is still
        // forwarded alongside it.
        currentSensorItem?.let { viewModel.setCurrentItem(it, stageFromArguments) }

        initLifecycle()
        // The collector starts only when a listener was supplied at construction.
        if (isSingleTask) singleTaskListener?.let { initSingleTaskListener() }
    }

    // Delivers the first non-null item to the listener, then drops the listener.
    private fun initSingleTaskListener() = lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.currentItemFlow.collectLatest { item ->
                item?.let {
                    singleTaskListener?.invoke(it)
                    // Clearing the listener means later emissions, including those after a stop
                    // and restart, invoke nothing.
                    singleTaskListener = null
                }
            }
        }
    }

    private fun initLifecycle() = with(viewModel) {
        (baseBackBtn as? EvvolorImageView)?.apply {
            segmentTag = sensorTag
            segmentVersion = SegmentVersion.VERSION2
        }
        (baseCloseBtn as? EvvolorImageView)?.apply {
            segmentTag = sensorTag
            segmentVersion = SegmentVersion.VERSION2
        }

        // This is read once, so isFirstStep compares every later stage with the list's first entry
        // at setup time.
        val firstStep = stages?.first()

        currentStage.observe(viewLifecycleOwner) { stage ->
            val isFirstStep = stage == firstStep
            val fragment = when (stage) {
                CgmFlowStages.Day -> {
                    baseBackBtn?.setVisibility(isSingleTask.toVisibility())
                    CGMReplacementDayFragment()
                }

                CgmFlowStages.Date -> {
                    baseBackBtn?.setVisibility(isSingleTask.toVisibility())
                    CGMDateFragment()
                }

                CgmFlowStages.Time -> {
                    // Time and Time_2 pass true when they are not the first stage or in
                    // single-task mode. For example, if the stages start at Day, Time passes true
                    // even outside single-task mode.
                    baseBackBtn?.setVisibility(
                        (!isFirstStep || isSingleTask).toVisibility()
                    )
                    CGMReplacementTimeFragment()
                }

                CgmFlowStages.Time_2 -> {
                    baseBackBtn?.setVisibility(
                        (!isFirstStep || isSingleTask).toVisibility()
                    )
                    CGMReplacementTimeFragment().apply {
                        // The same time fragment class is reused, and this flag marks it as the
                        // second time entry.
                        arguments = bundleOf("IS_SECOND_TIME" to true)
                    }
                }

                CgmFlowStages.Frequency -> {
                    baseBackBtn?.setVisibility(isSingleTask.toVisibility())
                    CGMFrequencyFragment()
                }

                CgmFlowStages.Summary -> {
                    // Summary inverts the flag, so in the same mode its back button state is the
                    // opposite of Day, Date and Frequency.
                    baseBackBtn?.setVisibility(isSingleTask.not().toVisibility())
                    CGMReplacementSummaryFragment()
                }

                CgmFlowStages.Done -> {
                    // This yields null, so no new fragment is shown for the final stage.
                    dismiss(); null
                }

                else -> null
            }

            // Null reaches this call for Done and for any stage not listed above.
            replaceFragment(fragment)
        }

        // The stage change comes back through currentStage, so the observer above swaps the
        // fragment.
        baseBackBtn?.setOnClickListener { goToPreviousStage() }
    }
}
