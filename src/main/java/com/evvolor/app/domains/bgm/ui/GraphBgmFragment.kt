/*
 * Lets the user pick a time period for the BGM graph from a row of buttons and keeps the
 * highlighted button in step with BgmGraphViewModel. A click highlights the button and writes the
 * matching period to the view model. An observer maps the stored period back to a button id and
 * highlights that button again. The day button starts out selected, and a period already held by
 * the view model replaces that choice once it is observed.
 */
package com.evvolor.app.domains.bgm.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmGraphViewModel
import kotlinx.android.synthetic.main.fragment_bgm_graph.*

class GraphBgmFragment : AnalyticsFragment(R.layout.fragment_bgm_graph), View.OnClickListener {

    // Obtained from the activity, so other fragments in the same activity that use
    // BgmGraphViewModel see the same period.
    private lateinit var bgmGraphViewModel: BgmGraphViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bgmGraphViewModel  = ViewModelProvider(requireActivity()).get(BgmGraphViewModel::class.java)
        // Listeners and the default day highlight are set before observing, so the observer can
        // override the default.
        initButtonsClickListener()

        // Each known period clears all selections and highlights its own button, so a period kept
        // by the view model is shown again when the view is recreated.
        bgmGraphViewModel.periodButtons.observe(viewLifecycleOwner, Observer {

            // Any value not listed here, including null, leaves the current highlight unchanged.
            val selectedId = when (it) {
                BgmGraphViewModel.PeriodButtons.Day -> R.id.graph_day
                BgmGraphViewModel.PeriodButtons.Month -> R.id.graph_1_month
                BgmGraphViewModel.PeriodButtons.ThreeMonths -> R.id.graph_3_month
                BgmGraphViewModel.PeriodButtons.SixMoths -> R.id.graph_6_month
                BgmGraphViewModel.PeriodButtons.Year -> R.id.graph_year
                else -> null
            }
            if (selectedId != null)
            {
                unSelectAllButtons()
                graphTopButtonsContainer.findViewById<View>(selectedId)?.isSelected = true
            }
        })
    }

    // Makes this fragment the click listener of every child of the container and marks only the
    // graph_day child as selected.
    private fun initButtonsClickListener()
    {
        for (i in 0 until graphTopButtonsContainer.childCount) {
            graphTopButtonsContainer.getChildAt(i).setOnClickListener(this)

            if ( graphTopButtonsContainer.getChildAt(i).id == R.id.graph_day)
                graphTopButtonsContainer.getChildAt(i).isSelected = true
        }
    }

    private fun unSelectAllButtons(){
        for (i in 0 until graphTopButtonsContainer.childCount) {
            graphTopButtonsContainer.getChildAt(i).isSelected = false
        }
    }

    override fun getScreenName(): String = "Bgm Graph"

    // The clicked view is highlighted at once. Writing the period with setValue then calls the
    // observer synchronously, which clears and reselects the same button. A child with an id not
    // listed here stays highlighted but changes no period.
    override fun onClick(view: View?) {
        unSelectAllButtons()
        view?.isSelected = true

        when (view?.id)
        {
            R.id.graph_day -> bgmGraphViewModel.periodButtons.value = BgmGraphViewModel.PeriodButtons.Day
            R.id.graph_1_month -> bgmGraphViewModel.periodButtons.value = BgmGraphViewModel.PeriodButtons.Month
            R.id.graph_3_month -> bgmGraphViewModel.periodButtons.value = BgmGraphViewModel.PeriodButtons.ThreeMonths
            R.id.graph_6_month -> bgmGraphViewModel.periodButtons.value = BgmGraphViewModel.PeriodButtons.SixMoths
            R.id.graph_year -> bgmGraphViewModel.periodButtons.value = BgmGraphViewModel.PeriodButtons.Year
        }
    }

}
