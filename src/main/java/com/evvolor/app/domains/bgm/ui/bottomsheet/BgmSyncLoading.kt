/*
 * Shows a looping loader while a BGM sync runs, then turns the sync outcome into the next stage of
 * the parent bottom sheet. Both view models come from the parent fragment's store, so stage
 * changes and synced readings reach the sheet that hosts this screen. The callback passed to
 * connect handles the result: null leads to SyncError, an empty list to SyncNoResults, and any
 * other list is parsed, saved and published before the Done stage. A 35-second main-thread timeout
 * shows SyncError if no callback arrived first. onDestroy cancels that timer and disconnects.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.logger.Logger

class BgmSyncLoading : AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_bgm_pairing) {
    private lateinit var bgmReportViewModel: BgmReportViewModel
    private lateinit var bgmConnectionViewModel: BgmConnectionNewViewModel

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by the connect callback so that a timer which still fires afterwards does not replace
     * the shown outcome with an error.
     */
    private var hasResults = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bgmReportViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner)[BgmReportViewModel::class.java]

        // This fragment is part of the ReportBgmMenuBottomSheet,
        // so the view models are shared through the parent fragment.
        bgmConnectionViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner)[BgmConnectionNewViewModel::class.java]

        bgmConnectionViewModel.connect { readings ->
            Logger.d(screenName, "Sync Success called, getActiivty: $activity, getparent $parentFragment")
            if (parentFragment == null){
                // Results that arrive after this fragment has lost its parent are dropped without
                // touching any stage.
                return@connect
            }

            this@BgmSyncLoading.view?.findViewById<ImageView>(R.id.syncLoaderImage)?.clearAnimation()
            // Cancelling the pending timeout here keeps it from overriding this result with
            // SyncError.
            handler.removeCallbacksAndMessages(null)
            hasResults = true

            if (readings.isNullOrEmpty()) {
                Logger.d(screenName, "Sync is empty or error parent: $parentFragment")
                // For example, an empty list means the sync finished with nothing new, while null
                // leads to the error stage.
                val stage = if (readings != null) {
                    ReportBgmMenuBottomSheet.Stage.SyncNoResults // no results
                } else {
                    ReportBgmMenuBottomSheet.Stage.SyncError // error
                }
                bgmReportViewModel.setCurrentStage(stage)
            } else {
                Logger.d(screenName, "Sync was a Success")
                val (sequenceNumber, measurements) = bgmReportViewModel.parseSyncedMeasurements(
                    readings
                )
                if (measurements.isNotEmpty()) {
                    val lastSequenceId = measurements.last().externalId
                    // The latest sequence is stored only when both the parsed sequence number and
                    // the last measurement's external id are present.
                    if (sequenceNumber != null && lastSequenceId != null) {
                        BgmConnectionNewViewModel.saveLatestSequence(lastSequenceId.toInt(), sequenceNumber)
                    }
                    bgmReportViewModel.saveBgMeasurements(measurements, sequenceNumber)
                }
                // Published even when parsing yields an empty list, so the Done stage always reads
                // this sync's list.
                bgmReportViewModel.syncedBgmReports.value = measurements
                bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Done)
            }
        }

        startTimeOut()
        val animation = AnimationUtils.loadAnimation(
            requireContext(),
            com.abbott.adc.freestyle.mfs.us.R.anim.weight_sync_loader_anim
        )
        view.findViewById<ImageView>(R.id.syncLoaderImage)?.startAnimation(animation)
    }

    private fun displayError() {
        view?.findViewById<ImageView>(R.id.syncLoaderImage)?.clearAnimation()
        bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.SyncError)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        // Guards against onDestroy running before onViewCreated assigned the connection view
        // model.
        if (this::bgmConnectionViewModel.isInitialized) {
            bgmConnectionViewModel.disconnect()
        }
    }

    private fun startTimeOut() {
        // Runs on the main looper, the same thread as the view work it triggers, and waits 35000
        // ms.
        handler.postDelayed({
            if (!hasResults) displayError()
        }, 35000)
    }

    override fun getScreenName(): String =
        "Bgm Sync Loading"
}
