/*
 * Builds the three time-of-day sections for the measurements list from rows that are already
 * grouped. initAdapterData expects morning, afternoon and evening rows at indexes 0, 1 and 2. It
 * counts positive readings per section against a target and turns each row into a meal or
 * measurement child item, followed by a report button item. getFormattedTime supplies each
 * section's time span text, and filterCountedBg supplies the counts.
 */
package com.evvolor.app.domains.bgm.model

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.adapter.MeasurementsAdapter
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import java.util.Calendar

object MeasurementDataHelper {

    fun initAdapterData(bgListData: List<List<MeasurementsUiData>>): List<MeasurementsAdapter.MeasurementTitleData> {

        // An outer list with fewer than three inner lists throws IndexOutOfBoundsException here.
        // Only rows with a level above zero are counted, so meal rows and rows left at the 0f
        // default are ignored.
        val morningBgCount = bgListData[0].filterCountedBg()
        val afternoonBgCount = bgListData[1].filterCountedBg()
        val eveningBgCount = bgListData[2].filterCountedBg()

        val cal = Calendar.getInstance()
        // Sections keep the input order of morning, afternoon, then evening, and each one shows
        // its count over a target. For example, morning readings of 0, 95 and 140 give a count of
        // 2, the label "2/2" and completedMeasurements true, while evening needs 3.
        val measurementTitleDataList = listOf(
            MeasurementsAdapter.MeasurementTitleData(
                R.drawable.ic_morning_icon,
                Dictionary.get("Tier_morning"),
                "${getFormattedTime(0, 0)} - ${getFormattedTime(11, 59)}",
                "$morningBgCount/2",
                completedMeasurements = (morningBgCount >= 2),
                dataList = bgListData[0].map {
                    // A non-null meal takes priority over any reading data in the row. Otherwise
                    // the range is computed only for a positive level, so a zero level gets a null
                    // range rather than Below.
                    if (it.meal != null) {
                        MeasurementsAdapter.MealChildData(
                            it.time,
                            it.meal,
                            timeRangeCategory = MeasurementsAdapter.TimeRangeCategory.MORNING,
                        )
                    } else
                        MeasurementsAdapter.MeasurementChildData(
                            it.time,
                            MeasureType.getByValue(it.bgmMeasurement.measureType).text,
                            it.bgLevelMGDL.toFloat(),
                            if (it.bgLevelMGDL > 0) it.bgmMeasurement.getInRange() else null,
                            it.isManual,
                            it.bgmMeasurement,
                            timeRangeCategory = MeasurementsAdapter.TimeRangeCategory.MORNING,
                        )
                }.toMutableList().also { list -> list.add(MeasurementsAdapter.MeasurementReportBtnData()) }
            ),
            MeasurementsAdapter.MeasurementTitleData(
                R.drawable.ic_afternoon_icon,
                Dictionary.get("Tier_noon"),
                "${getFormattedTime(12, 0)} - ${getFormattedTime(17, 59)}",
                "$afternoonBgCount/2",
                completedMeasurements = (afternoonBgCount >= 2),
                dataList = bgListData[1].map {
                    // Uses the same mapping as the morning section, tagged AFTERNOON. The report
                    // button item is appended last, so even an empty section has one child.
                    if (it.meal != null) {
                        MeasurementsAdapter.MealChildData(
                            it.time,
                            it.meal,
                            timeRangeCategory = MeasurementsAdapter.TimeRangeCategory.AFTERNOON,
                        )
                    } else
                        MeasurementsAdapter.MeasurementChildData(
                            it.time,
                            MeasureType.getByValue(it.bgmMeasurement.measureType).text,
                            it.bgLevelMGDL.toFloat(),
                            if (it.bgLevelMGDL > 0) it.bgmMeasurement.getInRange() else null,
                            it.isManual,
                            it.bgmMeasurement,
                            timeRangeCategory = MeasurementsAdapter.TimeRangeCategory.AFTERNOON,
                        )
                }.toMutableList().also { list -> list.add(MeasurementsAdapter.MeasurementReportBtnData()) }
            ),
            MeasurementsAdapter.MeasurementTitleData(
                R.drawable.ic_evening_icon,
                Dictionary.get("Tier_night"),
                "${getFormattedTime(18, 0)} - ${getFormattedTime(23, 59)}",
                "$eveningBgCount/3",
                completedMeasurements = (eveningBgCount >= 3),
                dataList = bgListData[2].map {
                    // Uses the same mapping again, tagged EVENING, with a target of three readings
                    // instead of two.
                    if (it.meal != null) {
                        MeasurementsAdapter.MealChildData(
                            it.time,
                            it.meal,
                            timeRangeCategory = MeasurementsAdapter.TimeRangeCategory.EVENING,
                        )
                    } else
                        MeasurementsAdapter.MeasurementChildData(
                            it.time,
                            MeasureType.getByValue(it.bgmMeasurement.measureType).text,
                            it.bgLevelMGDL.toFloat(),
                            if (it.bgLevelMGDL > 0) it.bgmMeasurement.getInRange() else null,
                            it.isManual,
                            it.bgmMeasurement,
                            timeRangeCategory = MeasurementsAdapter.TimeRangeCategory.EVENING,
                        )
                }.toMutableList().also { list -> list.add(MeasurementsAdapter.MeasurementReportBtnData()) }
            )
        )
        return measurementTitleDataList
    }

    /**
     * Takes today's date with the given hour and minute, leaving seconds at their current value,
     * and formats it with Utils.timeFormat, so the label follows that formatter.
     */
    private fun getFormattedTime(hourOfDay: Int, minute: Int): String {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)
        return Utils.timeFormat(cal.time)
    }

    private fun List<MeasurementsUiData>.filterCountedBg() = this.filter { it.bgLevelMGDL > 0 }.size
}
