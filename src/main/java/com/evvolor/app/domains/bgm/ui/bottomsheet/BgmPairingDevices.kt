/*
 * Lets the user pick a meter from the scan results and pair with it, as one stage of the BGM
 * report flow. Both view models come from the parent fragment, so this screen shares scan results,
 * pairing status and the current stage with the other stage screens. Scan results fill the
 * adapter, and confirm pairs the device whose address the adapter holds. The pairing status
 * observer then either shows a retry dialog or publishes the paired device and moves to PairDone.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.meldalio.bluecandy.glucometer.sdk.pairing.ScanResultItem
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.logger.Logger

@StabilityInferred(parameters = 0)
class BgmPairingDevices : AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_bgm_pairing_devices) {

    private lateinit var bgmConnectionViewModel: BgmConnectionNewViewModel
    private lateinit var adapter : DevicesAdapter
    /**
     * The scan result being paired. It is set just before pair() so that the Success branch can
     * publish it, and it stays null until the first confirm.
     */
    private var selected : ScanResultItem? = null
    private lateinit var bgmReportViewModel : BgmReportViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parentFragment!! call requires this screen to be hosted inside a parent fragment,
        // and it throws otherwise.
        bgmReportViewModel = ViewModelProvider(parentFragment!!).get(BgmReportViewModel::class.java)

        adapter = DevicesAdapter()
        requireView().findViewById<RecyclerView>(R.id.metersList).adapter = adapter

        bgmConnectionViewModel = ViewModelProvider(parentFragment!!).get(BgmConnectionNewViewModel::class.java)

        // Each emission rebuilds the list and resets the selection to its first device. For
        // example, results for addresses A and B select A even if the user had picked B. An empty
        // list leaves no selection.
        bgmConnectionViewModel.scanResults.observe(viewLifecycleOwner,{
            val devices = it.map { item -> item.device }.toMutableList()
            // The first found meter is preselected
            adapter.selectedAddress = devices.firstOrNull()?.address
            adapter.submitList(devices)
        })

        // Statuses other than Error and Success fall into the empty branch and change nothing on
        // this screen.
        bgmConnectionViewModel.pairProgressStatus.observe(viewLifecycleOwner, {
            when(it){
                BgmConnectionNewViewModel.ProgressStatus.Error -> {
                    displaySyncErrorDialog()
                }
                BgmConnectionNewViewModel.ProgressStatus.Success -> {
                    // The device is stored before the stage changes, so pairedDevice is already
                    // filled when PairDone is shown.
                    bgmConnectionViewModel.pairedDevice.value = selected
                    bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.PairDone)
                }
                else -> {

                }
            }
        })

        val confirmBtn = requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
        confirmBtn.setText(Dictionary.get("BGM_pair"))
        confirmBtn.setOnClickListener {
            Segment.reportButton("next")
            pairToSelected()
        }

        val cancelBtn = requireView().findViewById<DictionaryButton>(R.id.cancelBtn)
        cancelBtn.setText(Dictionary.get("BGM_pair_searchagain"))
        cancelBtn.setOnClickListener {
            Segment.reportButton("retry")
            // Going back to PairLoading starts a new search, and its results will replace this
            // list.
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.PairLoading)
        }
    }

    override fun getScreenName(): String {
        return "Bgm Select Device"
    }

    private fun pairToSelected() {
        // The selection is looked up by address among the current scan results. With no results or
        // no match, it returns without pairing and without any message.
        val item = bgmConnectionViewModel.scanResults.value?.firstOrNull { it.device.address == adapter.selectedAddress } ?: return
        Logger.d(screenName, "Selected: $item")
        selected = item
        Logger.d(screenName, "About to pair")
        bgmConnectionViewModel.pair(item)
    }

    private fun displaySyncErrorDialog() {
        val title = Dictionary.get("Syncing_error_title")
        val text = Dictionary.get("Syncing_error_text")
        val retryTxt = Dictionary.get("Syncing_error_button")

        // Retry calls pairToSelected again, so it pairs whatever the adapter selects now rather
        // than the stored selected item.
        val errDialog = ErrorDialog(requireActivity(), ErrorTypes.BLUETOOTH, title, text, retryTxt) {
            pairToSelected()
        }
        errDialog.setOnCancelListener(DialogInterface.OnCancelListener {  })
        errDialog.showDialog()

    }
}
