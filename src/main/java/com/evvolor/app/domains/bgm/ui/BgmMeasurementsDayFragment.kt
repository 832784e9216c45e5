/*
 * Shows one day's BGM measurements and meals in a list and opens a matching bottom sheet when a
 * row is tapped. onViewCreated gets a fragment-scoped BgmDayViewModel and observes its
 * measurementData. Each emission is turned into adapter rows by MeasurementDataHelper and replaces
 * the whole adapter. onResume then passes the page's date to the view model, which relies on
 * onViewCreated having already set the lateinit field.
 */
package com.evvolor.app.domains.bgm.ui

import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.SimpleItemAnimator
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.bgm.adapter.MeasurementsAdapter
import com.evvolor.app.domains.bgm.model.MeasurementDataHelper
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmEditDeleteBottomSheet
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet
import com.evvolor.app.lib.DayFragment
import com.evvolor.bgm.BgmFeatures
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.models.Meal
import kotlinx.android.synthetic.main.fragment_bgm_day_measurement.*

@Keep
class BgmMeasurementsDayFragment : DayFragment(R.layout.fragment_bgm_day_measurement) {

    // Assigned in onViewCreated and read in onResume, which the fragment lifecycle runs
    // afterwards.
    lateinit var bgmDayViewModel: BgmDayViewModel

    // Returns a single pair, "view_date", holding this page's date formatted with
    // Utils.dateFormatterServer.
    override fun getExtraProperties(): Array<Pair<String, String>> {
        return arrayOf(
            Pair.create("view_date", Utils.dateFormatterServer.format(date))
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        (rvMeasurements.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The sync row is visible only when BgmFeatures.isAutoBG() is true and is GONE otherwise.
        SyncLayout?.visibility = if (BgmFeatures.isAutoBG()) View.VISIBLE else View.GONE
        SyncBtn?.setOnClickListener {
            Segment.reportButton("add bgm measure")
            // Already paired opens the sheet at SyncInstructions; not paired opens it at
            // PairIntro.
            val hasPaired = BgmConnectionNewViewModel.hasPaired()
            ReportBgmMenuBottomSheet().apply {
                arguments = bundleOf("BGM_INITIAL_STAGE" to if (hasPaired) ReportBgmMenuBottomSheet.Stage.SyncInstructions else ReportBgmMenuBottomSheet.Stage.PairIntro)
            }.also { it.show(requireActivity().supportFragmentManager, "ReportBgm") }
        }

        // Scoped to this fragment, so each day page holds its own view model.
        bgmDayViewModel = ViewModelProvider(this).get(BgmDayViewModel::class.java)

        // Every emission builds a new MeasurementsAdapter instead of updating the old one, so the
        // list is redrawn from scratch each time.
        bgmDayViewModel.measurementData.observe(viewLifecycleOwner, Observer{
            val initAdapterData = MeasurementDataHelper.initAdapterData(it)
            // The callback gets the tapped item and its tier; inside it, "it" is that item, not
            // the list from the observer.
            rvMeasurements.adapter = MeasurementsAdapter(initAdapterData) {it, itemTier ->
                Segment.reportButton("open bgm plan cell")
                when (it) {
                    is BgmMeasurement -> {
                        // A bgmMeasure above 0 counts as a recorded reading and opens the
                        // edit/delete sheet. A value of 0 or below opens the report sheet at
                        // SelectTime and also passes the row's tier.
                        if (it.bgmMeasure > 0) {
                            BgmEditDeleteBottomSheet().apply {
                                arguments = bundleOf(
                                    "BGM_INITIAL_STAGE" to ReportBgmMenuBottomSheet.Stage.Edit,
                                    "BGM_CURRENT_MEASUREMENT" to it
                                )
                            }.also { it.show(requireActivity().supportFragmentManager, "ReportBgm") }

                        } else {
                            ReportBgmMenuBottomSheet().apply {
                                arguments = bundleOf(
                                    "BGM_INITIAL_STAGE" to ReportBgmMenuBottomSheet.Stage.SelectTime,
                                    "BGM_CURRENT_MEASUREMENT" to it,
                                    "BGM_CURRENT_TIER" to itemTier)
                            }.also { it.show(requireActivity().supportFragmentManager, "ReportBgm") }
                        }
                    }

                    is Meal -> {
                        // A tapped meal opens the meal sheet at its Edit stage, with it.copy()
                        // under MEAL_CURRENT_MEAL.
                        ReportMealBottomSheet().apply {
                            arguments = bundleOf(
                                "MEAL_INITIAL_STAGE" to ReportMealBottomSheet.Stage.Edit,
                                "MEAL_CURRENT_MEAL" to it.copy()
                            )
                        }.also { it.show(requireActivity().supportFragmentManager, "editmeal") }
                    }

                    is MeasurementsAdapter.MeasurementReportBtnData ->
                        ReportMealBottomSheet().also {
                            // The report-button row opens the meal sheet without arguments, unlike
                            // the other rows.
                            it.show(requireActivity().supportFragmentManager, "ManualActivity") }
                }

            }
        })


    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not once, so the view model gets this page's date again each
        // time the fragment returns.
        bgmDayViewModel.setDates(date)
    }

    override fun getScreenName(): String =  "Bgm Todays Measurements"


}
