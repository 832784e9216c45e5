/*
 * Backs the BGM domain screen with a day model, an info-click state and a list of tips. jitaiList
 * is rebuilt on every emission of bgmDayViewModel.todayBGMs, but it ignores the emitted readings
 * and depends only on today's index, BgmFeatures and the dictionary. setDate forwards to the day
 * model.
 */
package com.evvolor.app.domains.bgm

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.ui.BgmDayViewModel
import com.evvolor.app.util.DateUtils
import com.evvolor.app.view.tov.TovModel
import com.evvolor.bgm.BgmFeatures
import com.evvolor.core.dictionary.Dictionary

@StabilityInferred(parameters = 0)
class BGMDomainViewModel : ViewModel() {

    /**
     * These are the values that infoViewClicked carries between the graph and range info views and
     * their scroll handling.
     */
    enum class InfoClickedState {
        GraphClicked,
        RangeClicked,
        ScrollFinishedForGraph,
        ScrollFinishedForRange,
        None,
    }

    val bgmDayViewModel = BgmDayViewModel()

    val infoViewClicked = MutableLiveData<InfoClickedState>()

    val jitaiList: LiveData<List<TovModel>> = Transformations.switchMap(bgmDayViewModel.todayBGMs) { list ->
        val todayIndex = DateUtils.getTodayIndex()
        val reportingDays = BgmFeatures.getReportingDays()
        // A reporting day matches when it minus one equals today's index, so day 3 matches index
        // 2; a null or empty list never matches.
        val showReport = if (reportingDays.isNullOrEmpty()) {
            false
        } else {
            reportingDays.any { day ->
                day - 1 == todayIndex
            }
        }
        val tipsList = arrayListOf<TovModel>()
        if (BgmFeatures.isNeedToReport() && showReport) {
            // The tip count comes from the "tip0" key; a non-numeric value gives 0, and the range
            // 1..0 adds nothing. A count of 3 adds keys tip1, tip2 and tip3.
            var numOfTips = Dictionary.get("TovB_before_measure_tip0").toIntOrNull() ?: 0
            (1..numOfTips).forEach {
                tipsList.add(
                    TovModel(
                        "TovB_before_measure_tip" + it,
                        image = R.drawable.ic_tov_weight_bm, background = R.drawable.tov_pb_vector_blue
                    )
                )
            }
        } else {
            var numOfTips = Dictionary.get("TovB_regular_tip0").toIntOrNull() ?: 0
            (1..numOfTips).forEach {
                tipsList.add(
                    TovModel(
                        "TovB_regular_tip" + it,
                        image = R.drawable.ic_tov_weight_bm, background = R.drawable.tov_pb_vector_blue
                    )
                )
            }
        }
        // A new LiveData is returned for each emission, and switchMap then follows the newest one.
        MutableLiveData(tipsList)
    }

    fun setDate(date: String) {
        bgmDayViewModel.setDate(date)
    }
}
