/*
 * Runs one device scan while a rotating loader spins, then hands the sheet on to its next stage.
 * onViewCreated takes both view models from the parent fragment, observes the scan status and then
 * asks for results. A Start status begins the animation and a timeout. Stop, Error or the timeout
 * all end in displayResults, which picks PairSelectDevice when scanResults holds any entry and
 * PairNoDevices otherwise. Pending timeouts are dropped on Stop, Error and onDestroy, and
 * onDestroy also stops the scan.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.logger.Logger

@StabilityInferred(parameters = 0)
class BgmPairingLoading : AnalyticsFragment(R.layout.fragment_bgm_pairing) {

    private lateinit var bgmConnectionViewModel: BgmConnectionNewViewModel

    private lateinit var bgmReportViewModel: BgmReportViewModel

    /**
     * Posts to the main looper, so the timeout callback touches views and view models on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fails with an exception if the fragment has no parent; getting the view models from the
        // parent's store yields the instances shared with other children of that parent.
        val viewModelParent = parentFragment as ViewModelStoreOwner

        bgmReportViewModel = ViewModelProvider(viewModelParent).get(BgmReportViewModel::class.java)

        bgmConnectionViewModel = ViewModelProvider(viewModelParent).get(BgmConnectionNewViewModel::class.java)

        val rotateAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.weight_sync_loader_anim)

        bgmConnectionViewModel.scanProgressStatus.observe(viewLifecycleOwner) {
            when (it) {
                BgmConnectionNewViewModel.ProgressStatus.Start -> {
                    requireView().findViewById<ImageView>(R.id.syncLoaderImage).startAnimation(rotateAnimation)
                    startTimeOut()
                }

                BgmConnectionNewViewModel.ProgressStatus.Stop, BgmConnectionNewViewModel.ProgressStatus.Error -> {
                    // Cancels the pending timeout so it cannot call displayResults a second time
                    // after the scan has already ended.
                    handler.removeCallbacksAndMessages(null)
                    displayResults()
                }
                else -> {}
            }
        }

        bgmConnectionViewModel.scanForResults()
    }

    private fun displayResults() {
        Logger.d(screenName, "DISPLAY RESULTS")
        // The view may already be gone, so the safe calls skip clearing the animation instead of
        // throwing.
        view?.findViewById<ImageView>(R.id.syncLoaderImage)?.clearAnimation()

        val results = bgmConnectionViewModel.scanResults.value

        // If there are devices show the device selection screen
        if (!results.isNullOrEmpty()) {
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.PairSelectDevice)
        } else {
            // No devices available, show the no devices screen
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.PairNoDevices)
        }
    }

    override fun getScreenName(): String =
        "Bgm Pairing Loading"

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        bgmConnectionViewModel.stopScan()
    }

    private fun startTimeOut() {
        // Start 7 secs timeout to stop scanning and display the results
        handler.postDelayed({
            bgmConnectionViewModel.stopScan()
            displayResults()
        }, 7000)
    }

}
