/*
 * Edits one Bgm measurement held in a BgmReportViewModel that is shared with the parent fragment.
 * Each time currentBgmReport emits, the observer refills every field and rebinds the click
 * handlers. Each picker callback calls a view model setter, then assigns the LiveData value to
 * itself so the observer runs again and redraws the form. Manual readings can have their time and
 * date changed; device readings have those fields disabled and the initial level field hidden.
 * Save either stores the reading and returns to the previous stage or shows an error dialog.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.domains.bgm.model.getInRange
import com.evvolor.app.domains.bgm.model.text
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.app.util.setPrettyDate
import com.evvolor.app.util.disable
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.getCalendar
import com.evvolor.core.utils.withTime
import com.evvolor.core.utils.Utils
import kotlinx.android.synthetic.main.bottom_sheet_edit_bgm.*
import java.util.Calendar

class BgmEditFragment : BaseBottomSheetFragment(R.layout.bottom_sheet_edit_bgm) {

    /**
     * Assigned in onViewCreated; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bgmReportViewModel: BgmReportViewModel

    /**
     * Screen names are reported through Segment.reportScreen inside the observer instead, with a
     * different name for manual and device readings.
     */
    override fun getScreenName(): Nothing? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order of this list fixes the picker indices: the moment picker's preselection and
        // its callback index both map through this list.
        val moments =
            arrayListOf(
                MeasureType.fasting,
                MeasureType.preMeal,
                MeasureType.afterMeal,
                MeasureType.bedtime,
                MeasureType.exercise,
                MeasureType.other
            )
        // Scoped to the parent fragment, so the parent and this sheet share one instance; the cast
        // throws if there is no parent fragment.
        bgmReportViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(
                BgmReportViewModel::class.java
            )

        // Runs on every emission, including the self-assignments below, so the click listeners are
        // replaced and the screen is reported again after each edit.
        bgmReportViewModel.currentBgmReport.observe(viewLifecycleOwner, { bgMeasurement ->
            val isManualMeasurement = bgMeasurement.isManual
            etTime.setText(Utils.timeFormat(Utils.convertServerStringToDate(bgMeasurement.measureTime, true)))
            etDate.setPrettyDate(Utils.convertServerStringToDate(bgMeasurement.measureTime))
            levelValue.text = BgmHelpers.getBgmWithLabel(bgMeasurement.bgmMeasure.toFloat())
            etInitLevel.setText(BgmHelpers.getBgmWithLabel(bgMeasurement.bgmMeasure.toFloat()))
            etMoment.setText(MeasureType.getByValue(bgMeasurement.measureType).text)
            rangeValue.backgroundTintList =
                requireContext().getColorStateList(bgMeasurement.getInRange().color)
            rangeValue.text = Dictionary.get(bgMeasurement.getInRange().text)

            // Only manual readings get time and date listeners; device readings lock those fields
            // in the else branch.
            if (isManualMeasurement) {
                AppUtils.hide(levelValue)
                AppUtils.hide(levelLabel)
                Segment.reportScreen("Bgm Edit")
                etTime.setOnClickListener {
                    // Passed as defaultSelectedHour; it carries a flag and the same two dictionary
                    // keys that the save error dialog shows.
                    val futureTimeMessageTranslates =
                        Triple(
                            true,
                            "Future_reporting_header",
                            "Future_reporting_body"
                        )
                    // Read from the measurement captured when the listener was bound, so the
                    // picker starts at the currently shown time.
                    val measureDate = Utils.convertServerStringToDate(bgMeasurement.measureTime, true)

                    BottomSheetHelpers.openBottomSheetTimePicker(
                        childFragmentManager,
                        measureDate,
                        defaultSelectedHour = futureTimeMessageTranslates
                    ) { time ->
                        bgmReportViewModel.setDate(measureDate.withTime(time))
                        // Reassigning the same value makes LiveData notify observers, which
                        // refreshes every field with the updated report.
                        bgmReportViewModel.currentBgmReport.value =
                            bgmReportViewModel.currentBgmReport.value
                    }
                }

                etDate.setOnClickListener {
                    val prevDate = Utils.convertServerStringToDate(bgMeasurement.measureTime, true)

                    // The earliest selectable day is the user's start date
                    val minDate = Calendar.getInstance()
                    minDate.time = Utils.convertServerStringToDate(
                        UserEvvolor.getInstance().getStartDate()
                    )
                    // Left at the current moment, so days after today cannot be picked.
                    val maxDate = Calendar.getInstance()

                    // The callback combines the picked day with the old time of day from prevDate,
                    // so changing the date keeps the time.
                    BottomSheetHelpers.openBottomSheetDatePicker(
                        childFragmentManager,
                        prevDate.getCalendar(),
                        minDate,
                        maxDate
                    ) { date ->
                        bgmReportViewModel.setDate(date.withTime(prevDate))
                        bgmReportViewModel.currentBgmReport.value =
                            bgmReportViewModel.currentBgmReport.value
                    }
                }
            } else {
                Segment.reportScreen("Bgm Device Measure Edit")
                AppUtils.hide(tilInitLevel)
                tilTime.disable()
                tilDate.disable()
            }

            etMoment.setOnClickListener {
                // Is -1 when the stored measureType matches none of the listed moments.
                val initialSelection = moments.indexOfFirst { mom -> mom.value == bgMeasurement.measureType }
                BottomSheetHelpers.openBottomSheetPicker(
                    Dictionary.get("Daymoment_label"),
                    context = requireContext(),
                    list = moments.map { mom -> mom.text },
                    preSelectedValue = initialSelection
                ) { index ->
                    Segment.reportButton("bgm_dailymoment")
                    // Maps the picked index back to its MeasureType value through the same list
                    // that built the labels.
                    bgmReportViewModel.setMoment(moments[index].value)
                    bgmReportViewModel.currentBgmReport.value =
                        bgmReportViewModel.currentBgmReport.value
                }
            }

            etInitLevel.apply {
                setOnClickListener {
                    // The picker is seeded with the current value converted by
                    // convertBgmToSelectedMeasure; the chosen measure goes to setMeasurement.
                    BottomSheetHelpers.openBGBottomSheet(
                        childFragmentManager,
                        BgmHelpers.convertBgmToSelectedMeasure(bgMeasurement.bgmMeasure.toFloat())
                    ) { measure ->
                        bgmReportViewModel.setMeasurement(measure)
                        bgmReportViewModel.currentBgmReport.value =
                            bgmReportViewModel.currentBgmReport.value
                    }
                }
            }
        })

        save.setOnClickListener {
            // If the time fails the check, nothing is saved and the sheet stays open behind the
            // dialog.
            if (bgmReportViewModel.timeIsValid()) {
                bgmReportViewModel.saveBgMeasurement()
                // Returns to the stage stored in prevStage; the cast requires that value to be a
                // ReportBgmMenuBottomSheet.Stage.
                bgmReportViewModel.setCurrentStage(bgmReportViewModel.prevStage.value as ReportBgmMenuBottomSheet.Stage)
            } else {
                // Uses the same header and body keys that the time picker receives in its Triple.
                ErrorDialog(
                    requireActivity(),
                    ErrorTypes.GENERAL,
                    Dictionary.get("Future_reporting_header"),
                    Dictionary.get("Future_reporting_body"),
                    Dictionary.get("Ok_button")
                ).showDialog()
            }
        }
    }
}
